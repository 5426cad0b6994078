package skills;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

import gama.api.agents.IAgent;
import gama.api.geometry.IShape;
import gama.api.matrix.GamaFloatMatrix;
import gama.api.runtime.IScope;
import gama.api.skills.Skill;

/**
 * The skill "spreading": floods a grid made from a DEM, with rain, obstacles, dykes that can give way, and an
 * optional external engine for the flow. One instance serves every agent, so each agent keeps its own grid.
 */
public class SpreadingSkill extends Skill {

	// The agent attribute holding the grid; the layers of the grid are the declared matrix attributes
	private static final String GRID = "spreading_grid", WATER = "water_field", OBSTACLES = "obstacle_field",
			DYKES = "dyke_field";
	private static final String[] THRESHOLDS =
			{ "flow_threshold", "rising_rate", "min_flow_diff", "equalization_threshold" };

	// What an agent keeps beside its attributes: the DEM, by cell index, and the size of a cell in the world
	private static final class Grid {

		final int width, height;
		final double[] dem;
		final double cellWidth, cellHeight;

		Grid(final GamaFloatMatrix dem, final Envelope world) {
			width = dem.numCols;
			height = dem.numRows;
			this.dem = dem.copy().getMatrix();
			cellWidth = world.getWidth() / width;
			cellHeight = world.getHeight() / height;
		}

		// Puts the side cells of c that lie in the grid into around, and gives their number
		int neighbours(final int c, final int[] around) {
			final int col = c % width, row = c / width;
			int count = 0;
			if (row > 0) { around[count++] = c - width; }
			if (row < height - 1) { around[count++] = c + width; }
			if (col > 0) { around[count++] = c - 1; }
			if (col < width - 1) { around[count++] = c + 1; }
			return count;
		}

		// The cells whose centres lie in the shape
		List<Integer> covered(final IShape shape) {
			final Geometry geometry = shape.getInnerGeometry();
			final List<Integer> cells = new ArrayList<>();
			for (int i = 0; i < dem.length; i++) {
				if (geometry.covers(geometry.getFactory()
						.createPoint(new Coordinate((i % width + 0.5) * cellWidth, (i / width + 0.5) * cellHeight)))) {
					cells.add(i);
				}
			}
			return cells;
		}

	}

	private static Grid grid(final IAgent agent) {
		return (Grid) agent.getAttribute(GRID);
	}

	private static double[] field(final IAgent agent, final String name) {
		return ((GamaFloatMatrix) agent.getAttribute(name)).getMatrix();
	}

	private static double num(final IAgent agent, final String attribute) {
		return ((Number) agent.getAttribute(attribute)).doubleValue();
	}

	private static boolean flag(final IAgent agent, final String attribute) {
		return Boolean.TRUE.equals(agent.getAttribute(attribute));
	}

	// Every argument is optional: a missing one gives the value the caller names
	private static double num(final IScope scope, final String arg, final double otherwise) {
		final Object value = scope.getArg(arg);
		return value == null ? otherwise : ((Number) value).doubleValue();
	}

	private static boolean flag(final IScope scope, final String arg, final boolean otherwise) {
		final Object value = scope.getArg(arg);
		return value == null ? otherwise : (Boolean) value;
	}

	private static List<?> list(final IScope scope, final String arg) {
		final Object value = scope.getArg(arg);
		return value == null ? List.of() : (List<?>) value;
	}

	// Sets the grid up from dem_field, with the given layer raised from its argument and the other at zero, then
	// the thresholds that are given and the water
	private static boolean setUp(final IScope scope, final String given) {
		final GamaFloatMatrix dem = (GamaFloatMatrix) scope.getArg("dem_field");
		if (dem == null) return false;
		final IAgent agent = scope.getAgent();
		final Grid grid = new Grid(dem, scope.getSimulation().getInnerGeometry().getEnvelopeInternal());
		agent.setAttribute(GRID, grid);
		agent.setAttribute("grid_width", grid.width);
		agent.setAttribute("grid_height", grid.height);
		for (final String layer : new String[] { OBSTACLES, DYKES }) {
			final GamaFloatMatrix field = layer.equals(given) ? (GamaFloatMatrix) scope.getArg(layer) : null;
			agent.setAttribute(layer, field == null ? new GamaFloatMatrix(grid.width, grid.height) : field.copy());
		}
		for (final String threshold : THRESHOLDS) {
			agent.setAttribute(threshold, num(scope, threshold, num(agent, threshold)));
		}
		flood(scope, grid);
		return true;
	}

	// The water of a new run: initial_water_depth on the cells that water_geometries cover, none elsewhere
	private static void flood(final IScope scope, final Grid grid) {
		final IAgent agent = scope.getAgent();
		final GamaFloatMatrix water = new GamaFloatMatrix(grid.width, grid.height);
		final double depth = num(scope, "initial_water_depth", 1.0);
		for (final Object shape : list(scope, "water_geometries")) {
			for (final int i : grid.covered((IShape) shape)) { water.getMatrix()[i] = depth; }
		}
		agent.setAttribute(WATER, water);
		agent.setAttribute("simulation_step", 0);
		agent.setAttribute("simulation_active", false);
	}

	public Boolean initializeSpreadingGridWithObstacleField(final IScope scope) {
		return setUp(scope, OBSTACLES);
	}

	public Boolean initializeSpreadingGridWithDykeField(final IScope scope) {
		return setUp(scope, DYKES);
	}

	public Boolean initializeSpreadingWithCpp(final IScope scope) {
		return setUp(scope, OBSTACLES);
	}

	public Boolean resetSpreadingSimulation(final IScope scope) {
		final Grid grid = grid(scope.getAgent());
		if (grid == null) return false;
		flood(scope, grid);
		return true;
	}

	public Boolean startSpreadingSimulation(final IScope scope) {
		if (grid(scope.getAgent()) == null) return false;
		scope.getAgent().setAttribute("simulation_active", true);
		return true;
	}

	public Boolean stopSpreadingSimulation(final IScope scope) {
		scope.getAgent().setAttribute("simulation_active", false);
		return true;
	}

	public Boolean isSimulationActive(final IScope scope) {
		return flag(scope.getAgent(), "simulation_active");
	}

	public Integer getCurrentStep(final IScope scope) {
		return (Integer) scope.getAgent().getAttribute("simulation_step");
	}

	// One step: rain, flow, then the step count
	public Boolean simulateSpreadingStep(final IScope scope) {
		final IAgent agent = scope.getAgent();
		final Grid grid = grid(agent);
		if (grid == null || !flag(agent, "simulation_active")) return false;
		final double[] water = field(agent, WATER);
		if (flag(agent, "rain_active")) {
			final double rain = num(agent, "rain_rate") * num(agent, "rain_intensity");
			for (int i = 0; i < water.length; i++) { water[i] += rain; }
		}
		final double[] ground = new double[water.length], obstacles = field(agent, OBSTACLES),
				dykes = field(agent, DYKES);
		for (int i = 0; i < ground.length; i++) { ground[i] = grid.dem[i] + obstacles[i] + dykes[i]; }
		final double[] thresholds = new double[THRESHOLDS.length];
		for (int k = 0; k < thresholds.length; k++) { thresholds[k] = num(agent, THRESHOLDS[k]); }
		flow(grid, ground, water, thresholds);
		agent.setAttribute("simulation_step", getCurrentStep(scope) + 1);
		return true;
	}

	// Each wet cell gives each lower neighbour half the difference of levels when they are nearly level, else a
	// share of it; its gifts are scaled down to the water it holds, and all moves are applied together so that
	// water is conserved
	private static void flow(final Grid grid, final double[] ground, final double[] water, final double[] thresholds) {
		final double[] moved = new double[water.length], wants = new double[4];
		final int[] around = new int[4];
		for (int c = 0; c < water.length; c++) {
			if (water[c] <= thresholds[0]) { continue; }
			final int count = grid.neighbours(c, around);
			double total = 0;
			for (int k = 0; k < count; k++) {
				final double d = ground[c] + water[c] - (ground[around[k]] + water[around[k]]);
				wants[k] = d <= thresholds[2] ? 0 : d < thresholds[3] ? d / 2 : d * thresholds[1];
				total += wants[k];
			}
			final double scale = total > water[c] ? water[c] / total : 1;
			for (int k = 0; k < count; k++) {
				moved[c] -= wants[k] * scale;
				moved[around[k]] += wants[k] * scale;
			}
		}
		for (int i = 0; i < water.length; i++) { water[i] += moved[i]; }
	}

	public Integer getActiveWaterCount(final IScope scope) {
		final IAgent agent = scope.getAgent();
		if (grid(agent) == null) return 0;
		int count = 0;
		for (final double w : field(agent, WATER)) { if (w > num(agent, "flow_threshold")) { count++; } }
		return count;
	}

	public Integer getEdgeCellCount(final IScope scope) {
		final IAgent agent = scope.getAgent();
		final Grid grid = grid(agent);
		if (grid == null) return 0;
		final double[] water = field(agent, WATER);
		int count = 0;
		for (int i = 0; i < water.length; i++) {
			final int col = i % grid.width, row = i / grid.width;
			if (water[i] > num(agent, "flow_threshold")
					&& (col == 0 || row == 0 || col == grid.width - 1 || row == grid.height - 1)) {
				count++;
			}
		}
		return count;
	}

	// Rain: a rate or intensity that is missing or negative is refused and changes nothing
	private static boolean setRain(final IScope scope, final String attribute) {
		final double value = num(scope, attribute, -1);
		if (value < 0) return false;
		scope.getAgent().setAttribute(attribute, value);
		return true;
	}

	public Boolean startRain(final IScope scope) {
		setRain(scope, "rain_rate");
		setRain(scope, "rain_intensity");
		scope.getAgent().setAttribute("rain_active", true);
		return true;
	}

	public Boolean stopRain(final IScope scope) {
		scope.getAgent().setAttribute("rain_active", false);
		return true;
	}

	public Boolean setRainRate(final IScope scope) {
		return setRain(scope, "rain_rate");
	}

	public Boolean setRainIntensity(final IScope scope) {
		return setRain(scope, "rain_intensity");
	}

	public Double getRainRate(final IScope scope) {
		return num(scope.getAgent(), "rain_rate");
	}

	public Double getRainIntensity(final IScope scope) {
		return num(scope.getAgent(), "rain_intensity");
	}

	public Boolean isRainActive(final IScope scope) {
		return flag(scope.getAgent(), "rain_active");
	}

	// Modes: each toggle flips its attribute and gives the new value
	private static Boolean toggle(final IScope scope, final String mode) {
		final boolean on = !flag(scope.getAgent(), mode);
		scope.getAgent().setAttribute(mode, on);
		return on;
	}

	public Boolean toggleDykeBuildingMode(final IScope scope) {
		return toggle(scope, "dyke_building_mode");
	}

	public Boolean isDykeBuildingMode(final IScope scope) {
		return flag(scope.getAgent(), "dyke_building_mode");
	}

	public Boolean toggleDykeRemovalMode(final IScope scope) {
		return toggle(scope, "dyke_removal_mode");
	}

	public Boolean isDykeRemovalMode(final IScope scope) {
		return flag(scope.getAgent(), "dyke_removal_mode");
	}

	public Boolean toggleObstacleBuildingMode(final IScope scope) {
		return toggle(scope, "obstacle_building_mode");
	}

	public Boolean isObstacleBuildingMode(final IScope scope) {
		return flag(scope.getAgent(), "obstacle_building_mode");
	}

	public Boolean toggleObstacleRemovalMode(final IScope scope) {
		return toggle(scope, "obstacle_removal_mode");
	}

	public Boolean isObstacleRemovalMode(final IScope scope) {
		return flag(scope.getAgent(), "obstacle_removal_mode");
	}

	// Obstacles and dykes: written with the next issue; until then the plug-in loads with them
	public Boolean addObstaclesFromShapefile(final IScope scope) {
		return false;
	}

	public Integer getActiveObstacleCount(final IScope scope) {
		return 0;
	}

	public List<Integer> getObstaclesUnderAttack(final IScope scope) {
		return List.of();
	}

	public Boolean clearAllObstacles(final IScope scope) {
		return false;
	}

	public Boolean buildDyke(final IScope scope) {
		return false;
	}

	public Integer getActiveDykeCount(final IScope scope) {
		return 0;
	}

	public Integer getSurroundedDykeCount(final IScope scope) {
		return 0;
	}

	public Integer getDykeAreaSize(final IScope scope) {
		return 0;
	}

	public Boolean removeDykeArea(final IScope scope) {
		return false;
	}

	public Boolean clearAllDykes(final IScope scope) {
		return false;
	}

	// The C++ engine: written with the issue after the next
	public Boolean initializeCppEngine(final IScope scope) {
		return false;
	}

	public Boolean shutdownCppEngine(final IScope scope) {
		return false;
	}

	public Boolean disableCppEngine(final IScope scope) {
		return false;
	}

	public String getEngineStatus(final IScope scope) {
		return "not started";
	}

}
