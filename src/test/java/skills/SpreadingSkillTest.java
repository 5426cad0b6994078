/*
 * Drives the skill through agent.execute by action name, as a GAMA model would, on a fresh 10 by
 * 10 world with one agent per test. Most tests start from a DEM falling one unit per column
 * eastward with 1.0 of water on each cell of column 5, 10 in all, and check counts, step numbers
 * and sums of whole columns. The engine tests need an executable at target/spreading-engine.
 */
package skills;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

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
	private static final String ENGINE = "target/spreading-engine", WATER = "water_field";
	private GamaAgent agent;

	// As GAMA joins the plug-in: loaded, then a world of 10 by 10 and one agent with the skill
	@BeforeEach
	void load() throws Exception {
		new GamlAdditions().initialize();
		agent = new GamaAgent(new GamaAgent(FACTORY.toGeometry(new Envelope(0, 10, 0, 10))), "spreading");
	}

	private Object run(final String action, final Object... args) {
		final Map<String, Object> named = new HashMap<>();
		// Arguments alternate name and value; a later pair with the same name replaces an earlier
		// one.
		for (int i = 0; i < args.length; i += 2) { named.put((String) args[i], args[i + 1]); }
		return agent.execute(action, named);
	}

	private void steps(final int count) {
		// Starting again is harmless, so the step count carries on across calls: 2, 1 and 2 steps
		// make 5.
		run("start_spreading_simulation");
		for (int step = 0; step < count; step++) { assertEquals(true, run("simulate_spreading_step")); }
	}

	private static GamaShape box(final double x0, final double x1) {
		// Cells are 1.0 wide, so box(x, x + 1) covers column x on every row.
		return new GamaShape(FACTORY.toGeometry(new Envelope(x0, x1, 0, 10)));
	}

	// A DEM of 10 by 10 cells sloping down to the east, and 1.0 of water on column 5
	private Object setUp(final String action, final Object... more) {
		final GamaFloatMatrix dem = new GamaFloatMatrix(10, 10);
		// Height 10 - column: 10 at column 0, 1 at column 9, the same on every row.
		for (int i = 0; i < 100; i++) { dem.getMatrix()[i] = 10 - i % 10; }
		return run(action, Stream.concat(Stream.of("dem_field", dem, "water_geometries", List.of(box(5, 6))),
				Stream.of(more)).toArray());
	}

	private double[] field(final String layer) {
		return ((GamaFloatMatrix) agent.getAttribute(layer)).getMatrix();
	}

	private double column(final String layer, final int col) {
		double sum = 0;
		for (int row = 0; row < 10; row++) { sum += field(layer)[row * 10 + col]; }
		return sum;
	}

	@Test
	void waterRunsDownhillAndIsConservedWithoutRain() {
		assertEquals(true, setUp("initialize_spreading_grid_with_obstacle_field"));
		// Column 5 is wet on all rows, but only rows 0 and 9 lie on the border.
		assertEquals(2, run("get_edge_cell_count"));
		steps(5);
		assertEquals(5, run("get_current_step"));
		assertTrue((Integer) run("get_active_water_count") > 10);
		// Column 4 is one unit higher, so its surface equals column 5's and it gets nothing; flow
		// only moves water between cells, so the 10 stays.
		assertEquals(0, column(WATER, 4));
		assertTrue(column(WATER, 9) > 0);
		assertEquals(10, Arrays.stream(field(WATER)).sum(), 1e-9);
	}

	@Test
	void raisedFieldHoldsWaterBack() {
		for (final String layer : new String[] { "obstacle_field", "dyke_field" }) {
			final GamaFloatMatrix wall = new GamaFloatMatrix(10, 10);
			for (int row = 0; row < 10; row++) { wall.getMatrix()[row * 10 + 7] = 20; }
			// A wall 20 high on column 7, passed as the given field of each initialize action; the
			// water pools in column 6.
			setUp("initialize_spreading_grid_with_" + layer, layer, wall);
			steps(10);
			assertTrue(column(WATER, 6) > 9.99, layer);
			assertEquals(0, column(WATER, 8), layer);
		}
	}

	@Test
	void stepIsRefusedWithoutGridOrBeforeStart() {
		assertEquals(false, run("start_spreading_simulation"));
		assertEquals(false, run("reset_spreading_simulation"));
		assertEquals(false, run("initialize_spreading_grid_with_dyke_field"));
		setUp("initialize_spreading_grid_with_dyke_field");
		assertEquals(false, run("simulate_spreading_step"));
		run("start_spreading_simulation");
		assertEquals(true, run("is_simulation_active"));
		run("stop_spreading_simulation");
		assertEquals(false, run("is_simulation_active"));
		assertEquals(false, run("simulate_spreading_step"));
	}

	@Test
	void resetPutsTheWaterBackAndKeepsTheThresholds() {
		setUp("initialize_spreading_grid_with_obstacle_field", "flow_threshold", 0.5);
		steps(1);
		assertEquals(true,
				run("reset_spreading_simulation", "water_geometries", List.of(box(5, 6)), "initial_water_depth", 0.4));
		assertEquals(0, run("get_current_step"));
		assertEquals(false, run("is_simulation_active"));
		// Ten cells at 0.4 give 4, and 0.4 is not above the threshold 0.5 kept from set-up, so no
		// cell counts as wet.
		assertEquals(4, column(WATER, 5), 1e-9);
		assertEquals(0, run("get_active_water_count"));
	}

	@Test
	void rainFallsOnEveryCellAndRefusesANegativeRate() {
		setUp("initialize_spreading_grid_with_obstacle_field", "initial_water_depth", 0.0);
		run("start_rain", "rain_rate", 0.5);
		assertEquals(true, run("set_rain_intensity", "rain_intensity", 2.0));
		assertEquals(false, run("set_rain_rate", "rain_rate", -1.0));
		assertEquals(0.5, run("get_rain_rate"));
		assertEquals(2.0, run("get_rain_intensity"));
		assertEquals(true, run("is_rain_active"));
		steps(1);
		run("stop_rain");
		assertEquals(false, run("is_rain_active"));
		steps(1);
		// Rate 0.5 times intensity 2 adds 1.0 to each of 100 cells in the first step; after
		// stop_rain the second adds nothing.
		assertEquals(100, Arrays.stream(field(WATER)).sum(), 1e-9);
	}

	@Test
	void modesToggle() {
		for (final String mode : new String[] { "dyke_building", "dyke_removal", "obstacle_building",
				"obstacle_removal" }) {
			assertEquals(true, run("toggle_" + mode + "_mode"));
			assertEquals(true, run("is_" + mode + "_mode"));
			assertEquals(false, run("toggle_" + mode + "_mode"));
		}
	}

	@Test
	void shapesRaiseTheObstaclesOrTheDykesTheyCover() {
		setUp("initialize_spreading_grid_with_obstacle_field");
		final GamaShape tall = box(2, 3);
		tall.setAttribute("height", 7.0);
		// With uniform_height false the tall box uses its own 7 on column 2 and the other the
		// agent's default, which the assertions expect to be 5.
		assertEquals(true, run("add_obstacles_from_shapefile", "obstacle_shapefile", List.of(tall, box(3, 4)),
				"uniform_height", false));
		assertEquals(70, column("obstacle_field", 2));
		assertEquals(50, column("obstacle_field", 3));
		// uniform_height is left out here, so the own height is ignored and the dyke height used.
		run("add_obstacles_from_shapefile", "obstacle_shapefile", List.of(tall), "obstacle_type", "dyke");
		assertEquals(50, column("dyke_field", 2));
		assertEquals(false, run("add_obstacles_from_shapefile", "obstacle_shapefile", List.of(box(20, 21))));
		// Only columns 2 and 3 hold obstacles; the dyke and the off-grid box add none.
		assertEquals(20, run("get_active_obstacle_count"));
		assertEquals(true, run("clear_all_obstacles"));
		assertEquals(0, run("get_active_obstacle_count"));
	}

	@Test
	void destroyableDykeHoldsWaterUntilItGivesWayAtItsTime() {
		setUp("initialize_spreading_grid_with_obstacle_field");
		// Column 7 gets a dyke that gives way after 3 attacked steps; column 9 gets a destroyable
		// obstacle and a dyke that never gives way.
		assertEquals(true, run("build_dyke", "point1", new GamaPoint(7.5, 0), "point2", new GamaPoint(7.5, 9.9),
				"destroyable", true, "destruction_time", 3.0));
		run("add_obstacles_from_shapefile", "obstacle_shapefile", List.of(box(9, 10)), "destroyable", true);
		run("build_dyke", "point1", new GamaPoint(9.5, 0), "point2", new GamaPoint(9.5, 9.9));
		steps(2);
		assertEquals(0, column(WATER, 8));
		// Column 7 dykes have dry column 8 beside them and column 9 has no wet neighbour, so none
		// is surrounded.
		assertEquals(0, run("get_surrounded_dyke_count"));
		steps(1);
		// Column 6 was wet from the first step, so at step 3 the column 7 dyke drops, leaving
		// column 9's 10 cells.
		assertEquals(10, run("get_active_dyke_count"));
		steps(2);
		assertEquals(0, column(WATER, 9));
		// Column 9 dykes have wet column 8 on one side and dykes above and below; its obstacles
		// are attacked but still standing.
		assertEquals(10, run("get_surrounded_dyke_count"));
		assertEquals(List.of(9, 19, 29, 39, 49, 59, 69, 79, 89, 99), run("get_obstacles_under_attack"));
	}

	@Test
	void dykeAreaIsFoundAndRemovedWhole() {
		setUp("initialize_spreading_grid_with_dyke_field");
		// x 10.5 lies off the grid, so nothing is built.
		assertEquals(false, run("build_dyke", "point1", new GamaPoint(0.5, 0.5), "point2", new GamaPoint(10.5, 0)));
		run("build_dyke", "point1", new GamaPoint(0.5, 0.5), "point2", new GamaPoint(4.5, 0.5));
		run("build_dyke", "point1", new GamaPoint(4.5, 0.5), "point2", new GamaPoint(4.5, 3.5));
		run("build_dyke", "point1", new GamaPoint(7.5, 7.5), "point2", new GamaPoint(9.5, 9.5));
		// The diagonal dyke touches only at corners, so each of its cells is an area alone.
		assertEquals(1, run("get_dyke_area_size", "location", new GamaPoint(8.5, 8.5)));
		assertEquals(false, run("remove_dyke_area", "location", new GamaPoint(5.5, 5.5)));
		// Row 0 columns 0 to 4 and column 4 rows 0 to 3 share one cell and form one area of 8; the
		// 3 diagonal cells remain.
		assertEquals(true, run("remove_dyke_area", "location", new GamaPoint(4.5, 2.5)));
		assertEquals(3, run("get_active_dyke_count"));
		assertEquals(true, run("clear_all_dykes"));
		assertEquals(0, run("get_active_dyke_count"));
	}

	@Test
	void engineGivesTheSameWaterAsJava() {
		setUp("initialize_spreading_grid_with_obstacle_field");
		run("start_rain", "rain_rate", 0.05);
		steps(5);
		final double[] java = field(WATER).clone();
		// Initializing again resets water and step count but rain stays on, so both runs get the
		// same inputs.
		assertEquals(true, setUp("initialize_spreading_with_cpp", "use_cpp", true, "cpp_engine_path", ENGINE));
		steps(5);
		assertEquals("running", run("get_engine_status"));
		// No tolerance, so the engine must reproduce the Java arithmetic exactly.
		assertArrayEquals(java, field(WATER));
	}

	@Test
	void engineStartsStopsAndFailsOverToJava() {
		assertEquals("not started", run("get_engine_status"));
		assertEquals(false, run("initialize_cpp_engine", "engine_path", "no/engine"));
		// A path that cannot be started fails in ProcessBuilder.start.
		assertTrue(((String) run("get_engine_status")).startsWith("failed: "));
		assertEquals(true, run("initialize_cpp_engine", "engine_path", ENGINE));
		assertEquals(true, run("shutdown_cpp_engine"));
		assertEquals(false, run("shutdown_cpp_engine"));
		assertEquals("stopped", run("get_engine_status"));
		run("disable_cpp_engine");
		assertEquals("disabled", run("get_engine_status"));
		assertEquals(false, agent.getAttribute("use_cpp_engine"));
		// An engine that gives no reply: the step flows in Java
		setUp("initialize_spreading_with_cpp", "use_cpp", true, "cpp_engine_path", "true");
		// The command true ends without output, so the reply is missing and this step flows in
		// Java, still moving water into column 6.
		steps(1);
		assertTrue(((String) run("get_engine_status")).startsWith("failed: "));
		assertEquals(false, agent.getAttribute("use_cpp_engine"));
		assertTrue(column(WATER, 6) > 0);
		// The engine cannot start, so the action gives false, but the grid and first water were
		// already set up.
		assertEquals(false, setUp("initialize_spreading_with_cpp", "use_cpp", true, "cpp_engine_path", "no/engine"));
		assertEquals(10, run("get_active_water_count"));
	}

}
