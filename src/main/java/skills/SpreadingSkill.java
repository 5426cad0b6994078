/*
 * Floods a grid built from a DEM for each agent with the skill, keeping all state in that agent's
 * attributes: a Grid with the DEM and destruction bookkeeping, an Engine, the water, obstacle and
 * dyke fields, thresholds and on/off flags. An initialize action builds the grid and the first
 * water, a start action marks it active, and each step adds rain, adds both layers to the DEM as
 * ground, moves water through the external process or in Java, then lets attacked destroyable
 * cells give way. The other actions edit the layers, count cells and start or stop the process.
 */
package skills;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

import gama.api.agents.IAgent;
import gama.api.geometry.GamaPoint;
import gama.api.geometry.IShape;
import gama.api.matrix.GamaFloatMatrix;
import gama.api.runtime.IScope;
import gama.api.skills.Skill;

/**
 * The skill "spreading": floods a grid made from a DEM, with rain, obstacles, dykes that can give way, and an
 * optional external engine for the flow. One instance serves every agent, so each agent keeps its own grid.
 */
public class SpreadingSkill extends Skill {

	// Agent attributes for the grid and the engine; obstacles and dykes are layers 0 and 1
	private static final String GRID = "spreading_grid", ENGINE = "spreading_engine", WATER = "water_field",
			OBSTACLES = "obstacle_field", DYKES = "dyke_field";
	/**
	 * The position here is the layer index used by Grid's per-layer arrays, raise, clear and
	 * underAttack.
	 */
	private static final String[] LAYERS = { OBSTACLES, DYKES };
	/**
	 * Order matters: flow reads 0 as the water a cell needs before it gives, 1 as the share of a
	 * large difference, 2 as the difference up to which nothing moves and 3 as the limit under
	 * which half moves; the engine gets them in this order too.
	 */
	private static final String[] THRESHOLDS =
			{ "flow_threshold", "rising_rate", "min_flow_diff", "equalization_threshold" };

	// The DEM and, by layer, which cells are destroyable, at what time, and their steps under attack, by cell index
	private static final class Grid {

		/**
		 * Cell index i stands for column i % width and row i / width throughout.
		 */
		final int width, height;
		final double[] dem;
		final boolean[][] destroyable;
		final double[][] time;
		final int[][] attacked;
		final double cellWidth, cellHeight;

		Grid(final GamaFloatMatrix dem, final Envelope world) {
			width = dem.numCols;
			height = dem.numRows;
			this.dem = dem.copy().getMatrix();
			destroyable = new boolean[2][this.dem.length];
			time = new double[2][this.dem.length];
			attacked = new int[2][this.dem.length];
			// The world envelope is split evenly, so a 20 wide world over 20 columns gives cells
			// 1.0 wide; cell and covered rely on this size.
			cellWidth = world.getWidth() / width;
			cellHeight = world.getHeight() / height;
		}

		// Puts the side cells of c that lie in the grid into around, and gives their number
		int neighbours(final int c, final int[] around) {
			final int col = c % width, row = c / width;
			int count = 0;
			// around needs room for 4; order is row above, row below, left, right, so cell 0 of a
			// 10 wide grid gives {10, 1} and a count of 2.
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
				// Only the cell centre is tested and covers includes the boundary, so a box from x
				// 5 to 6 on cells 1.0 wide takes column 5 alone; every cell is tested on each
				// call.
				if (geometry.covers(geometry.getFactory()
						.createPoint(new Coordinate((i % width + 0.5) * cellWidth, (i / width + 0.5) * cellHeight)))) {
					cells.add(i);
				}
			}
			return cells;
		}

	}

	// The external engine of one agent: its process and pipes while it runs, and what became of it
	private static final class Engine {

		Process process;
		PrintWriter out;
		BufferedReader in;
		String status = "not started";

		// Ends the process, when one runs, and says why
		void stop(final String why) {
			// quit is sent and the pipe closed before destroy; status is set even when nothing
			// runs, so callers also use stop just to record a status.
			if (process != null) {
				out.println("quit");
				out.close();
				process.destroy();
				process = null;
			}
			status = why;
		}

	}

	private static Engine engine(final IAgent agent) {
		// Created on first use, so the status reads "not started" before any engine action.
		if (agent.getAttribute(ENGINE) == null) { agent.setAttribute(ENGINE, new Engine()); }
		return (Engine) agent.getAttribute(ENGINE);
	}

	private static Grid grid(final IAgent agent) {
		// Null until an initialize action succeeds; every public action checks for that, directly
		// or through cell.
		return (Grid) agent.getAttribute(GRID);
	}

	private static double[] field(final IAgent agent, final String name) {
		return ((GamaFloatMatrix) agent.getAttribute(name)).getMatrix();
	}

	private static double num(final IAgent agent, final String attribute) {
		return ((Number) agent.getAttribute(attribute)).doubleValue();
	}

	private static boolean flag(final IAgent agent, final String attribute) {
		// Only Boolean.TRUE counts, so an unset attribute reads as false.
		return Boolean.TRUE.equals(agent.getAttribute(attribute));
	}

	// Every argument is optional: a missing one gives the value the caller names
	private static double num(final IScope scope, final String arg, final double otherwise) {
		final Object value = scope.getArg(arg);
		return value == null ? otherwise : ((Number) value).doubleValue();
	}

	private static List<?> list(final IScope scope, final String arg) {
		final Object value = scope.getArg(arg);
		return value == null ? List.of() : (List<?>) value;
	}

	// The grid from dem_field: the given layer from its argument, the other at zero
	private static boolean setUp(final IScope scope, final String given) {
		// Without dem_field nothing on the agent changes and the action gives false.
		final GamaFloatMatrix dem = (GamaFloatMatrix) scope.getArg("dem_field");
		if (dem == null) return false;
		final IAgent agent = scope.getAgent();
		final Grid grid = new Grid(dem, scope.getSimulation().getInnerGeometry().getEnvelopeInternal());
		agent.setAttribute(GRID, grid);
		agent.setAttribute("grid_width", grid.width);
		agent.setAttribute("grid_height", grid.height);
		for (final String layer : LAYERS) {
			// Only the named layer is taken from its argument; the other, or the named one when
			// left out, gets a new matrix of the grid's size.
			final GamaFloatMatrix field = layer.equals(given) ? (GamaFloatMatrix) scope.getArg(layer) : null;
			agent.setAttribute(layer, field == null ? new GamaFloatMatrix(grid.width, grid.height) : field.copy());
		}
		for (final String threshold : THRESHOLDS) {
			// A threshold given in this call replaces the agent's value, otherwise the current one
			// is kept, so a re-initialize keeps thresholds set earlier.
			agent.setAttribute(threshold, num(scope, threshold, num(agent, threshold)));
		}
		flood(scope, grid);
		return true;
	}

	// initial_water_depth on the cells that water_geometries cover, none elsewhere
	private static void flood(final IScope scope, final Grid grid) {
		final IAgent agent = scope.getAgent();
		final GamaFloatMatrix water = new GamaFloatMatrix(grid.width, grid.height);
		// Depth defaults to 1.0; overlapping shapes set the same depth rather than adding.
		final double depth = num(scope, "initial_water_depth", 1.0);
		for (final Object shape : list(scope, "water_geometries")) {
			for (final int i : grid.covered((IShape) shape)) { water.getMatrix()[i] = depth; }
		}
		agent.setAttribute(WATER, water);
		// Step count and activity go back with the water, so a reset needs
		// start_spreading_simulation again; layers and attack counts are kept.
		agent.setAttribute("simulation_step", 0);
		agent.setAttribute("simulation_active", false);
	}

	public Boolean initializeSpreadingGridWithObstacleField(final IScope scope) {
		return setUp(scope, OBSTACLES);
	}

	public Boolean initializeSpreadingGridWithDykeField(final IScope scope) {
		return setUp(scope, DYKES);
	}

	// With use_cpp, the engine starts from cpp_engine_path, or from the attribute when that is not given
	public Boolean initializeSpreadingWithCpp(final IScope scope) {
		final Object path = scope.getArg("cpp_engine_path"), own = scope.getAgent().getAttribute("cpp_engine_path");
		// The engine starts only when setUp worked and use_cpp is exactly true; otherwise the
		// result is setUp's.
		return setUp(scope, OBSTACLES) && (!Boolean.TRUE.equals(scope.getArg("use_cpp"))
				|| startEngine(scope.getAgent(), path != null ? path : own));
	}

	public Boolean resetSpreadingSimulation(final IScope scope) {
		final Grid grid = grid(scope.getAgent());
		if (grid == null) return false;
		// water_geometries and initial_water_depth come from this call, not from the set-up.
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

	// One step: rain, flow, destruction, then the step count
	public Boolean simulateSpreadingStep(final IScope scope) {
		final IAgent agent = scope.getAgent();
		final Grid grid = grid(agent);
		if (grid == null || !flag(agent, "simulation_active")) return false;
		final double[] water = field(agent, WATER);
		if (flag(agent, "rain_active")) {
			// Rain goes in before the flow so it moves in the same step; rate 0.5 with intensity 2
			// adds 1.0 to every cell.
			final double rain = num(agent, "rain_rate") * num(agent, "rain_intensity");
			for (int i = 0; i < water.length; i++) { water[i] += rain; }
		}
		final double[] ground = new double[water.length], obstacles = field(agent, OBSTACLES),
				dykes = field(agent, DYKES);
		// Rebuilt every step because layer cells can give way or be edited between steps.
		for (int i = 0; i < ground.length; i++) { ground[i] = grid.dem[i] + obstacles[i] + dykes[i]; }
		final double[] thresholds = new double[THRESHOLDS.length];
		for (int k = 0; k < thresholds.length; k++) { thresholds[k] = num(agent, THRESHOLDS[k]); }
		// When the engine fails, byEngine gives false and this same step flows in Java, so no step
		// is lost.
		if (!byEngine(agent, grid, thresholds, ground, water)) { flow(grid, ground, water, thresholds); }
		// Destroyable cells with a wet neighbour are under attack one more step, and give way at their time
		for (int layer = 0; layer < LAYERS.length; layer++) {
			for (int i = 0; i < water.length; i++) {
				// The counter rises only in attacked steps and a dry step never resets it; with
				// time 3, a cell attacked from step 1 drops to 0 at step 3. It runs after the
				// flow, so the new water decides attacks.
				if (underAttack(agent, grid, layer, i) && ++grid.attacked[layer][i] >= grid.time[layer][i]) {
					field(agent, LAYERS[layer])[i] = 0;
				}
			}
		}
		agent.setAttribute("simulation_step", getCurrentStep(scope) + 1);
		return true;
	}

	// Each wet cell gives its lower neighbours their share, scaled down to its water; all moves apply together
	private static void flow(final Grid grid, final double[] ground, final double[] water, final double[] thresholds) {
		// moved collects every change and is added only at the end, so all cells work from the
		// water at the start of the step and cell order does not matter; each transfer is
		// subtracted and added once, so the total is kept.
		final double[] moved = new double[water.length], wants = new double[4];
		final int[] around = new int[4];
		for (int c = 0; c < water.length; c++) {
			if (water[c] <= thresholds[0]) { continue; }
			final int count = grid.neighbours(c, around);
			double total = 0;
			for (int k = 0; k < count; k++) {
				final double d = ground[c] + water[c] - (ground[around[k]] + water[around[k]]);
				// For surface difference d: nothing up to min_flow_diff, half of d below
				// equalization_threshold, otherwise d times rising_rate.
				wants[k] = d <= thresholds[2] ? 0 : d < thresholds[3] ? d / 2 : d * thresholds[1];
				total += wants[k];
			}
			// Outflow is capped at the cell's water: wants totalling 1 from a cell holding 0.5
			// give scale 0.5, so exactly 0.5 leaves and no cell goes negative by its own outflow.
			final double scale = total > water[c] ? water[c] / total : 1;
			for (int k = 0; k < count; k++) {
				moved[c] -= wants[k] * scale;
				moved[around[k]] += wants[k] * scale;
			}
		}
		for (int i = 0; i < water.length; i++) { water[i] += moved[i]; }
	}

	// The flow through the engine in use, one line each way; false when it flows in Java. A failure ends its use.
	private static boolean byEngine(final IAgent agent, final Grid grid, final double[] thresholds,
			final double[] ground, final double[] water) {
		final Engine engine = engine(agent);
		if (!flag(agent, "use_cpp_engine") || engine.process == null) return false;
		// One line: step, width, height, the four thresholds, then every ground value and every
		// water value in cell order, separated by spaces.
		final StringBuilder request = new StringBuilder("step ").append(grid.width).append(' ').append(grid.height);
		for (final double[] values : new double[][] { thresholds, ground, water }) {
			for (final double value : values) { request.append(' ').append(value); }
		}
		try {
			// PrintWriter does not throw on a failed write, so a dead engine shows up as a missing
			// or bad reply.
			engine.out.println(request);
			final String reply = engine.in.readLine();
			// A null reply, once the engine closed its output, gives no values and fails the
			// length check; an empty line fails in parseDouble.
			final double[] next = reply == null ? new double[0]
					: Arrays.stream(reply.trim().split(" +")).mapToDouble(Double::parseDouble).toArray();
			if (next.length != water.length)
				throw new IOException("the engine gave " + next.length + " values for " + water.length + " cells");
			System.arraycopy(next, 0, water, 0, water.length);
			return true;
		} catch (final IOException | NumberFormatException e) {
			engine.stop("failed: " + e.getMessage());
			// With the flag off, later steps no longer try the engine.
			agent.setAttribute("use_cpp_engine", false);
			return false;
		}
	}

	// The cells of a layer above a level
	private static int count(final IAgent agent, final String layer, final double level) {
		if (grid(agent) == null) return 0;
		int count = 0;
		// Strictly above the level, so obstacle and dyke counts take any positive height.
		for (final double value : field(agent, layer)) { if (value > level) { count++; } }
		return count;
	}

	public Integer getActiveWaterCount(final IScope scope) {
		return count(scope.getAgent(), WATER, num(scope.getAgent(), "flow_threshold"));
	}

	// Wet cells on the edge, where a cell has fewer than 4 side cells
	public Integer getEdgeCellCount(final IScope scope) {
		final IAgent agent = scope.getAgent();
		final Grid grid = grid(agent);
		int count = 0;
		// The grid check ends the loop at once without a grid, giving 0; column 5 wet on a 10 by
		// 10 grid gives rows 0 and 9.
		for (int i = 0; grid != null && i < grid.dem.length; i++) {
			if (field(agent, WATER)[i] > num(agent, "flow_threshold") && grid.neighbours(i, new int[4]) < 4) {
				count++;
			}
		}
		return count;
	}

	// Rain: a rate or intensity that is missing or negative is refused and changes nothing
	private static boolean setRain(final IScope scope, final String attribute) {
		// -1 as default makes a missing value refused like a negative one; zero is accepted.
		final double value = num(scope, attribute, -1);
		if (value < 0) return false;
		scope.getAgent().setAttribute(attribute, value);
		return true;
	}

	public Boolean startRain(final IScope scope) {
		// Refusals are ignored: a missing rate or intensity keeps the previous value and rain
		// still starts.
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
		// An unset mode reads false, so the first toggle gives true.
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

	// Whether a side cell of c is wet
	private static boolean wetNear(final IAgent agent, final Grid grid, final int c) {
		final int[] around = new int[4];
		for (int k = 0, count = grid.neighbours(c, around); k < count; k++) {
			if (field(agent, WATER)[around[k]] > num(agent, "flow_threshold")) return true;
		}
		return false;
	}

	// A destroyable cell of that layer, still standing, with a wet neighbour
	private static boolean underAttack(final IAgent agent, final Grid grid, final int layer, final int c) {
		// A cell at height 0, given way or cleared, no longer counts even if still marked
		// destroyable.
		return grid.destroyable[layer][c] && field(agent, LAYERS[layer])[c] > 0 && wetNear(agent, grid, c);
	}

	// Raises those cells of a layer to a height, destroyable or not, after the call's time or the layer's
	private static void raise(final IScope scope, final int layer, final List<Integer> cells, final double height) {
		final IAgent agent = scope.getAgent();
		final Grid grid = grid(agent);
		final boolean destroyable = Boolean.TRUE.equals(scope.getArg("destroyable"));
		final double time = num(scope, "destruction_time",
				num(agent, layer == 0 ? "obstacle_destruction_time" : "dyke_destruction_time"));
		for (final int i : cells) {
			// Height is set, not added, and the counter restarts at 0; callers have already
			// checked the grid.
			field(agent, LAYERS[layer])[i] = height;
			grid.destroyable[layer][i] = destroyable;
			grid.time[layer][i] = time;
			grid.attacked[layer][i] = 0;
		}
	}

	// Puts a layer back to zero and drops its destruction bookkeeping
	private static boolean clear(final IScope scope, final int layer) {
		final Grid grid = grid(scope.getAgent());
		if (grid == null) return false;
		Arrays.fill(field(scope.getAgent(), LAYERS[layer]), 0);
		Arrays.fill(grid.destroyable[layer], false);
		// time needs no reset, as raise sets it together with the destroyable flag.
		Arrays.fill(grid.attacked[layer], 0);
		return true;
	}

	// The cell of a world point; -1 when it is missing or off the grid
	private static int cell(final Grid grid, final Object location) {
		if (grid == null || location == null) return -1;
		final GamaPoint point = (GamaPoint) location;
		// floor puts a point on a border into the higher cell; with cells 1.0 wide, x 10.5 on 10
		// columns gives column 10 and so -1.
		final int col = (int) Math.floor(point.x / grid.cellWidth), row = (int) Math.floor(point.y / grid.cellHeight);
		return col < 0 || row < 0 || col >= grid.width || row >= grid.height ? -1 : row * grid.width + col;
	}

	// Each shape raises the cells it covers: the type "dyke" into the dykes, any other into the obstacles
	public Boolean addObstaclesFromShapefile(final IScope scope) {
		final IAgent agent = scope.getAgent();
		if (grid(agent) == null) return false;
		final int layer = "dyke".equals(scope.getArg("obstacle_type")) ? 1 : 0;
		final double height = num(scope, "height", num(agent, layer == 0 ? "default_obstacle_height" : "dyke_height"));
		// Uniform unless uniform_height is exactly false; a shape's own height is used only then.
		final boolean uniform = !Boolean.FALSE.equals(scope.getArg("uniform_height"));
		boolean covered = false;
		for (final Object shape : list(scope, "obstacle_shapefile")) {
			final Object own = ((IShape) shape).getAttribute("height");
			final List<Integer> cells = grid(agent).covered((IShape) shape);
			raise(scope, layer, cells, uniform || own == null ? height : ((Number) own).doubleValue());
			covered |= !cells.isEmpty();
		}
		// False when no shape covered any cell, such as shapes all outside the grid.
		return covered;
	}

	public Integer getActiveObstacleCount(final IScope scope) {
		return count(scope.getAgent(), OBSTACLES, 0);
	}

	public List<Integer> getObstaclesUnderAttack(final IScope scope) {
		final IAgent agent = scope.getAgent();
		final Grid grid = grid(agent);
		final List<Integer> cells = new ArrayList<>();
		for (int i = 0; grid != null && i < grid.dem.length; i++) {
			if (underAttack(agent, grid, 0, i)) { cells.add(i); }
		}
		return cells;
	}

	public Boolean clearAllObstacles(final IScope scope) {
		return clear(scope, 0);
	}

	// A dyke on the (Bresenham) line of cells from point1 to point2
	public Boolean buildDyke(final IScope scope) {
		final Grid grid = grid(scope.getAgent());
		// cell gives -1 without a grid, so these checks also cover a missing grid.
		final int from = cell(grid, scope.getArg("point1")), to = cell(grid, scope.getArg("point2"));
		if (from < 0 || to < 0) return false;
		int col = from % grid.width, row = from / grid.width;
		final int lastCol = to % grid.width, lastRow = to / grid.width, dx = Math.abs(lastCol - col),
				dy = -Math.abs(lastRow - row);
		final List<Integer> line = new ArrayList<>();
		// dy is negative; a column step when 2·error ≥ dy, a row step when 2·error ≤ dx, both for
		// a diagonal. From (0,0) to (2,1): dx 2, dy -1, error 1 gives (0,0), (1,1), (2,1), both
		// ends included.
		for (int error = dx + dy;;) {
			line.add(row * grid.width + col);
			if (col == lastCol && row == lastRow) { break; }
			final int twice = 2 * error;
			if (twice >= dy) {
				error += dy;
				col += col < lastCol ? 1 : -1;
			}
			if (twice <= dx) {
				error += dx;
				row += row < lastRow ? 1 : -1;
			}
		}
		// Always the agent's dyke_height; destroyable and destruction_time come from this call
		// through raise.
		raise(scope, 1, line, num(scope.getAgent(), "dyke_height"));
		return true;
	}

	public Integer getActiveDykeCount(final IScope scope) {
		return count(scope.getAgent(), DYKES, 0);
	}

	// Dyke cells with a wet neighbour and only wet or dyke neighbours
	public Integer getSurroundedDykeCount(final IScope scope) {
		final IAgent agent = scope.getAgent();
		final Grid grid = grid(agent);
		final int[] around = new int[4];
		int count = 0;
		for (int i = 0; grid != null && i < grid.dem.length; i++) {
			// Needs a dyke and a wet side cell, and every side cell a dyke or wet; border cells
			// check only the sides they have.
			boolean closed = field(agent, DYKES)[i] > 0 && wetNear(agent, grid, i);
			for (int k = 0, sides = grid.neighbours(i, around); k < sides; k++) {
				closed &= field(agent, DYKES)[around[k]] > 0
						|| field(agent, WATER)[around[k]] > num(agent, "flow_threshold");
			}
			if (closed) { count++; }
		}
		return count;
	}

	// The 4-connected dyke cells that hold the location's cell: none when it holds no dyke
	private static List<Integer> dykeArea(final IScope scope) {
		final Grid grid = grid(scope.getAgent());
		final int start = cell(grid, scope.getArg("location"));
		final List<Integer> area = new ArrayList<>();
		// start < 0 covers both a missing grid and an off-grid point before the field is read.
		if (start < 0 || field(scope.getAgent(), DYKES)[start] <= 0) return area;
		final double[] dykes = field(scope.getAgent(), DYKES);
		final boolean[] seen = new boolean[dykes.length];
		final int[] around = new int[4];
		area.add(start);
		seen[start] = true;
		// area grows while being read, acting as the queue of a breadth-first search; seen stops
		// duplicates, and only side cells join, so diagonal dykes form separate areas.
		for (int k = 0; k < area.size(); k++) {
			for (int j = 0, sides = grid.neighbours(area.get(k), around); j < sides; j++) {
				if (dykes[around[j]] > 0 && !seen[around[j]]) {
					seen[around[j]] = true;
					area.add(around[j]);
				}
			}
		}
		return area;
	}

	public Integer getDykeAreaSize(final IScope scope) {
		return dykeArea(scope).size();
	}

	public Boolean removeDykeArea(final IScope scope) {
		final List<Integer> area = dykeArea(scope);
		// Only heights are zeroed; underAttack then skips these cells.
		for (final int i : area) { field(scope.getAgent(), DYKES)[i] = 0; }
		return !area.isEmpty();
	}

	public Boolean clearAllDykes(final IScope scope) {
		return clear(scope, 1);
	}

	// Starts the engine at that path, once a running one is shut down
	private static boolean startEngine(final IAgent agent, final Object path) {
		final Engine engine = engine(agent);
		// A running engine is stopped first; this status stays only when path is null.
		engine.stop("failed: no engine path");
		if (path == null) return false;
		try {
			// The whole path is the command, with no arguments; the engine's error output goes to
			// this process's.
			engine.process = new ProcessBuilder((String) path).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		} catch (final IOException e) {
			engine.status = "failed: " + e.getMessage();
			return false;
		}
		// Autoflush sends each request at once, which byEngine needs as it waits for the reply.
		engine.out = new PrintWriter(engine.process.getOutputStream(), true);
		engine.in = engine.process.inputReader();
		engine.status = "running";
		agent.setAttribute("use_cpp_engine", true);
		agent.setAttribute("cpp_engine_path", path);
		return true;
	}

	public Boolean initializeCppEngine(final IScope scope) {
		return startEngine(scope.getAgent(), scope.getArg("engine_path"));
	}

	public Boolean shutdownCppEngine(final IScope scope) {
		final Engine engine = engine(scope.getAgent());
		// use_cpp_engine stays set, but byEngine falls back to Java since process is null.
		if (engine.process == null) return false;
		engine.stop("stopped");
		return true;
	}

	public Boolean disableCppEngine(final IScope scope) {
		engine(scope.getAgent()).stop("disabled");
		scope.getAgent().setAttribute("use_cpp_engine", false);
		return true;
	}

	public String getEngineStatus(final IScope scope) {
		return engine(scope.getAgent()).status;
	}

}
