/*
 * Runs one agent with the spreading skill as a GAMA model would: registers the additions, builds a
 * 20 by 20 world and the grid with its first water, optionally hands the flow to an external
 * engine, adds a destroyable dyke, an obstacle and rain, then steps 20 times and prints counts
 * after each step.
 */
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

import gama.api.agents.GamaAgent;
import gama.api.geometry.GamaPoint;
import gama.api.geometry.GamaShape;
import gama.api.matrix.GamaFloatMatrix;
import gaml.additions.flooding.GamlAdditions;

/**
 * The start: does what GAMA does with a model that uses the skill "spreading". A world of 20 by 20, one agent that
 * floods a DEM sloping down to the east, past a dyke that gives way and an obstacle, printing the flood as it grows.
 * An optional first argument is the path of an engine to do the flow.
 */
public class FloodExample {

	public static void main(final String[] args) throws Exception {
		new GamlAdditions().initialize();
		final GeometryFactory factory = new GeometryFactory();
		final GamaAgent world = new GamaAgent(factory.toGeometry(new Envelope(0, 20, 0, 20)));
		final GamaAgent flood = new GamaAgent(world, "spreading");
		final Function<String, Object> get = action -> flood.execute(action, Map.of());
		final GamaFloatMatrix dem = new GamaFloatMatrix(20, 20);
		// Cell i is column i % 20 and row i / 20; height falls 0.05 per column eastward and rises
		// 0.05 per row away from row 10, so cell 0 is (20 + 10) * 0.05 = 1.5.
		for (int i = 0; i < 400; i++) { dem.getMatrix()[i] = (20 - i % 20 + Math.abs(i / 20 - 10)) * 0.05; }
		// The box x 0..2, y 8..12 covers the centres of columns 0 and 1, rows 8 to 11, so eight
		// cells start at 2.0.
		flood.execute("initialize_spreading_grid_with_obstacle_field", Map.of("dem_field", dem, "water_geometries",
				List.of(new GamaShape(factory.toGeometry(new Envelope(0, 2, 8, 12)))), "initial_water_depth", 2.0));
		if (args.length > 0) { flood.execute("initialize_cpp_engine", Map.of("engine_path", args[0])); }
		// From (6.5, 0) to (6.5, 19.9) the dyke fills column 6 on every row and gives way after 5
		// attacked steps.
		flood.execute("build_dyke", Map.of("point1", new GamaPoint(6.5, 0), "point2", new GamaPoint(6.5, 19.9),
				"destroyable", true, "destruction_time", 5.0));
		flood.execute("add_obstacles_from_shapefile",
				Map.of("obstacle_shapefile", List.of(new GamaShape(factory.toGeometry(new Envelope(12, 13, 6, 14))))));
		flood.execute("start_rain", Map.of("rain_rate", 0.0004));
		// Without this call every simulate_spreading_step returns false and changes nothing.
		get.apply("start_spreading_simulation");
		for (int step = 0; step < 20; step++) {
			get.apply("simulate_spreading_step");
			System.out.printf("step %d: %d wet cells, %d on the edge, %d dyke cells, %d obstacle cells%n",
					get.apply("get_current_step"), get.apply("get_active_water_count"),
					get.apply("get_edge_cell_count"), get.apply("get_active_dyke_count"),
					get.apply("get_active_obstacle_count"));
		}
		System.out.println((Boolean) flood.getAttribute("use_cpp_engine") ? "flow by the C++ engine at " + args[0]
				: "flow in Java; engine " + get.apply("get_engine_status"));
		get.apply("shutdown_cpp_engine");
	}

}
