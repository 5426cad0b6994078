import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

import gama.api.agents.GamaAgent;
import gama.api.geometry.GamaPoint;
import gama.api.geometry.GamaShape;
import gama.api.matrix.GamaFloatMatrix;
import gaml.additions.flooding.GamlAdditions;

/**
 * The start: does what GAMA does with a model that uses the skill "spreading". It loads the plug-in, creates a world
 * of 20 by 20 and one agent with the skill, floods a DEM that slopes down to the east from its western edge, and
 * prints the flood as it grows.
 */
public class FloodExample {

	public static void main(final String[] args) throws Exception {
		new GamlAdditions().initialize();
		final GeometryFactory factory = new GeometryFactory();
		final GamaAgent flood = new GamaAgent(new GamaAgent(factory.toGeometry(new Envelope(0, 20, 0, 20))), "spreading");
		final GamaFloatMatrix dem = new GamaFloatMatrix(20, 20);
		for (int col = 0; col < 20; col++) {
			for (int row = 0; row < 20; row++) { dem.set(col, row, (20 - col + Math.abs(row - 10)) * 0.05); }
		}
		flood.execute("initialize_spreading_grid_with_obstacle_field", Map.of("dem_field", dem, "water_geometries",
				List.of(new GamaShape(factory.toGeometry(new Envelope(0, 2, 8, 12)))), "initial_water_depth", 2.0));
		// A dyke across the slope that gives way after 5 steps under attack, and an obstacle further down
		flood.execute("build_dyke", Map.of("point1", new GamaPoint(6.5, 0), "point2", new GamaPoint(6.5, 19.9),
				"destroyable", true, "destruction_time", 5.0));
		flood.execute("add_obstacles_from_shapefile",
				Map.of("obstacle_shapefile", List.of(new GamaShape(factory.toGeometry(new Envelope(12, 13, 6, 14))))));
		flood.execute("start_rain", Map.of("rain_rate", 0.0004));
		flood.execute("start_spreading_simulation", Map.of());
		for (int step = 0; step < 20; step++) {
			flood.execute("simulate_spreading_step", Map.of());
			System.out.printf("step %d: %d wet cells, %d on the edge, %d dyke cells, %d obstacle cells%n",
					flood.execute("get_current_step", Map.of()), flood.execute("get_active_water_count", Map.of()),
					flood.execute("get_edge_cell_count", Map.of()), flood.execute("get_active_dyke_count", Map.of()),
					flood.execute("get_active_obstacle_count", Map.of()));
		}
	}

}
