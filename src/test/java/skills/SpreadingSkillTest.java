package skills;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

import gama.api.agents.GamaAgent;
import gama.api.geometry.GamaPoint;
import gama.api.geometry.GamaShape;
import gama.api.matrix.GamaFloatMatrix;
import gaml.additions.flooding.GamlAdditions;

class SpreadingSkillTest {

	private static final GeometryFactory FACTORY = new GeometryFactory();
	private GamaAgent agent;

	// As GAMA joins the plug-in: loaded, then a world of 10 by 10 and one agent with the skill
	@BeforeEach
	void load() throws Exception {
		new GamlAdditions().initialize();
		agent = new GamaAgent(new GamaAgent(FACTORY.toGeometry(new Envelope(0, 10, 0, 10))), "spreading");
	}

	private Object run(final String action, final Object... args) {
		final Map<String, Object> named = new HashMap<>();
		for (int i = 0; i < args.length; i += 2) { named.put((String) args[i], args[i + 1]); }
		return agent.execute(action, named);
	}

	private static GamaShape box(final double x0, final double x1, final double y0, final double y1) {
		return new GamaShape(FACTORY.toGeometry(new Envelope(x0, x1, y0, y1)));
	}

	// A DEM of 10 by 10 cells sloping down to the east, and 1.0 of water on column 5
	private Object setUp(final String action, final Object... more) {
		final GamaFloatMatrix dem = new GamaFloatMatrix(10, 10);
		for (int i = 0; i < 100; i++) { dem.getMatrix()[i] = 10 - i % 10; }
		final Object[] args = Arrays.copyOf(new Object[] { "dem_field", dem, "water_geometries",
				List.of(box(5, 6, 0, 10)) }, 4 + more.length);
		System.arraycopy(more, 0, args, 4, more.length);
		return run(action, args);
	}

	private double[] water() {
		return ((GamaFloatMatrix) agent.getAttribute("water_field")).getMatrix();
	}

	private double column(final int col) {
		return column("water_field", col);
	}

	private double column(final String layer, final int col) {
		double sum = 0;
		for (int row = 0; row < 10; row++) { sum += ((GamaFloatMatrix) agent.getAttribute(layer)).get(col, row); }
		return sum;
	}

	@Test
	void waterRunsDownhillAndIsConservedWithoutRain() {
		assertEquals(true, setUp("initialize_spreading_grid_with_obstacle_field"));
		assertEquals(10, run("get_active_water_count"));
		assertEquals(2, run("get_edge_cell_count"));
		run("start_spreading_simulation");
		for (int step = 0; step < 5; step++) { assertEquals(true, run("simulate_spreading_step")); }
		assertEquals(5, run("get_current_step"));
		assertTrue((Integer) run("get_active_water_count") > 10);
		assertEquals(0, column(4));
		assertTrue(column(9) > 0);
		assertEquals(10, Arrays.stream(water()).sum(), 1e-9);
		assertTrue((Integer) run("get_edge_cell_count") > 2);
	}

	@Test
	void raisedFieldHoldsWaterBack() {
		for (final String layer : new String[] { "obstacle_field", "dyke_field" }) {
			final GamaFloatMatrix wall = new GamaFloatMatrix(10, 10);
			for (int row = 0; row < 10; row++) { wall.set(7, row, 20); }
			setUp("initialize_spreading_grid_with_" + layer, layer, wall);
			run("start_spreading_simulation");
			for (int step = 0; step < 10; step++) { run("simulate_spreading_step"); }
			assertTrue(column(6) > 9.99, layer);
			assertEquals(0, column(8), layer);
		}
	}

	@Test
	void stepIsRefusedWithoutGridOrBeforeStart() {
		assertEquals(false, run("start_spreading_simulation"));
		assertEquals(false, run("simulate_spreading_step"));
		assertEquals(false, run("reset_spreading_simulation"));
		assertEquals(false, run("initialize_spreading_grid_with_dyke_field"));
		setUp("initialize_spreading_grid_with_dyke_field");
		assertEquals(false, run("simulate_spreading_step"));
		run("start_spreading_simulation");
		assertEquals(true, run("is_simulation_active"));
		run("stop_spreading_simulation");
		assertEquals(false, run("is_simulation_active"));
		assertEquals(false, run("simulate_spreading_step"));
		assertEquals(0, run("get_current_step"));
	}

	@Test
	void resetPutsTheWaterBackAndKeepsTheThresholds() {
		setUp("initialize_spreading_grid_with_obstacle_field", "flow_threshold", 0.5);
		final double[] first = water().clone();
		run("start_spreading_simulation");
		run("simulate_spreading_step");
		assertEquals(true, run("reset_spreading_simulation", "initial_water_depth", 0.4));
		assertEquals(0, run("get_current_step"));
		assertEquals(false, run("is_simulation_active"));
		assertEquals(0, run("get_active_water_count"));
		run("reset_spreading_simulation", "water_geometries", List.of(box(5, 6, 0, 10)));
		assertArrayEquals(first, water());
	}

	@Test
	void rainFallsOnEveryCellAndRefusesANegativeRate() {
		setUp("initialize_spreading_grid_with_obstacle_field", "initial_water_depth", 0.0);
		assertEquals(true, run("start_rain", "rain_rate", 0.5));
		assertEquals(true, run("set_rain_intensity", "rain_intensity", 2.0));
		assertEquals(false, run("set_rain_rate", "rain_rate", -1.0));
		assertEquals(0.5, run("get_rain_rate"));
		assertEquals(2.0, run("get_rain_intensity"));
		assertEquals(true, run("is_rain_active"));
		run("start_spreading_simulation");
		run("simulate_spreading_step");
		assertEquals(100, Arrays.stream(water()).sum(), 1e-9);
		run("stop_rain");
		assertEquals(false, run("is_rain_active"));
		run("simulate_spreading_step");
		assertEquals(100, Arrays.stream(water()).sum(), 1e-9);
	}

	@Test
	void modesToggle() {
		for (final String mode : new String[] { "dyke_building", "dyke_removal", "obstacle_building",
				"obstacle_removal" }) {
			assertEquals(true, run("toggle_" + mode + "_mode"));
			assertEquals(true, run("is_" + mode + "_mode"));
			assertEquals(false, run("toggle_" + mode + "_mode"));
			assertEquals(false, run("is_" + mode + "_mode"));
		}
	}

	@Test
	void shapesRaiseTheObstaclesOrTheDykesTheyCover() {
		setUp("initialize_spreading_grid_with_obstacle_field");
		final GamaShape tall = box(2, 3, 0, 10);
		tall.setAttribute("height", 7.0);
		assertEquals(true, run("add_obstacles_from_shapefile", "obstacle_shapefile", List.of(tall, box(3, 4, 0, 2)),
				"uniform_height", false));
		assertEquals(12, run("get_active_obstacle_count"));
		assertEquals(70, column("obstacle_field", 2));
		assertEquals(10, column("obstacle_field", 3));
		assertEquals(true, run("add_obstacles_from_shapefile", "obstacle_shapefile", List.of(tall), "obstacle_type",
				"dyke"));
		assertEquals(50, column("dyke_field", 2));
		assertEquals(false, run("add_obstacles_from_shapefile", "obstacle_shapefile", List.of(box(20, 21, 0, 1))));
		assertEquals(true, run("clear_all_obstacles"));
		assertEquals(0, run("get_active_obstacle_count"));
		assertEquals(10, run("get_active_dyke_count"));
	}

	@Test
	void destroyableDykeHoldsWaterUntilItGivesWayAtItsTime() {
		setUp("initialize_spreading_grid_with_obstacle_field");
		assertEquals(true, run("build_dyke", "point1", new GamaPoint(7.5, 0), "point2", new GamaPoint(7.5, 9.9),
				"destroyable", true, "destruction_time", 3.0));
		run("add_obstacles_from_shapefile", "obstacle_shapefile", List.of(box(9, 10, 0, 10)), "destroyable", true);
		run("build_dyke", "point1", new GamaPoint(9.5, 0), "point2", new GamaPoint(9.5, 9.9));
		run("start_spreading_simulation");
		for (int step = 1; step <= 2; step++) {
			run("simulate_spreading_step");
			assertEquals(20, run("get_active_dyke_count"));
			assertEquals(0, column(8));
		}
		run("simulate_spreading_step");
		assertEquals(10, run("get_active_dyke_count"));
		assertEquals(0, run("get_surrounded_dyke_count"));
		run("simulate_spreading_step");
		run("simulate_spreading_step");
		assertTrue(column(8) > 0);
		assertEquals(0, column(9));
		assertEquals(10, run("get_surrounded_dyke_count"));
		final List<?> attacked = (List<?>) run("get_obstacles_under_attack");
		assertEquals(10, attacked.size());
		assertEquals(9, attacked.get(0));
	}

	@Test
	void dykeAreaIsFoundAndRemovedWhole() {
		assertEquals(false, run("build_dyke", "point1", new GamaPoint(1, 1), "point2", new GamaPoint(2, 2)));
		setUp("initialize_spreading_grid_with_dyke_field");
		assertEquals(false, run("build_dyke", "point1", new GamaPoint(0.5, 0.5), "point2", new GamaPoint(10.5, 0.5)));
		assertEquals(false, run("build_dyke", "point1", new GamaPoint(0.5, 0.5)));
		run("build_dyke", "point1", new GamaPoint(0.5, 0.5), "point2", new GamaPoint(4.5, 0.5));
		run("build_dyke", "point1", new GamaPoint(4.5, 0.5), "point2", new GamaPoint(4.5, 3.5));
		run("build_dyke", "point1", new GamaPoint(7.5, 7.5), "point2", new GamaPoint(9.5, 9.5));
		assertEquals(1, run("get_dyke_area_size", "location", new GamaPoint(8.5, 8.5)));
		assertEquals(8, run("get_dyke_area_size", "location", new GamaPoint(2.5, 0.5)));
		assertEquals(0, run("get_dyke_area_size", "location", new GamaPoint(5.5, 5.5)));
		assertEquals(false, run("remove_dyke_area", "location", new GamaPoint(5.5, 5.5)));
		assertEquals(true, run("remove_dyke_area", "location", new GamaPoint(4.5, 2.5)));
		assertEquals(3, run("get_active_dyke_count"));
		assertEquals(true, run("clear_all_dykes"));
		assertEquals(0, run("get_active_dyke_count"));
	}

}
