/*
 * Registers the flooding plugin's GAML extensions: a skill named "spreading" backed by
 * SpreadingSkill, the attributes that skill carries, and the actions that route GAML calls to
 * SpreadingSkill's Java methods. initialize runs the registration in a fixed sequence: attributes
 * first, then actions, then the skill itself. Each attribute and action is described through
 * helpers inherited from AbstractGamlAdditions, using a numeric type id and flat string arrays of
 * key/value pairs. The action lambdas keep no state and only forward the call scope to the skill
 * instance; this class has no fields, so any simulation state lives outside it.
 */
package gaml.additions.flooding;

import gama.api.additions.AbstractGamlAdditions;
import gama.api.additions.GamaHelper;
import gama.api.additions.UtilsForGamlAdditions;
import gama.api.compilation.descriptions.IDescription;

import skills.SpreadingSkill;

/**
 * The class holds nothing but registration calls and declares no constructor, so everything it
 * contributes comes from the calls made inside initialize.
 */
@SuppressWarnings ({ "rawtypes" })
public class GamlAdditions extends AbstractGamlAdditions {

	// The throws clause comes from initializeAction, where getMethod raises NoSuchMethodException
	// if SpreadingSkill has no public method with the given name and parameter types. That
	// exception propagates out of initialize before initializeSkill runs, so a single mismatched
	// method name leaves the "spreading" skill unregistered.
	@Override
	public void initialize() throws SecurityException, NoSuchMethodException {
		// Attributes are bound to SpreadingSkill.class, the same class the actions and the skill
		// are registered under.
		initializeVars();
		initializeAction();
		initializeSkill();
	}

	// Each _var call declares one skill attribute. desc receives a numeric type id and, wrapped by
	// S, a flat array of alternating keys and values whose "type" value repeats that same id as a
	// string. Every existing entry keeps the id argument and the "type" string equal, so a new
	// attribute should do the same. The three trailing nulls are identical in every call.
	public void initializeVars() {

		// Initial values are written as strings, for example "0.01" for flow_threshold and "0.3"
		// for rising_rate. flow_threshold, rising_rate, min_flow_diff and equalization_threshold
		// reappear as arguments of all three grid initialization actions with the same id 2, so
		// names and ids should stay aligned when either side is edited.
		_var(SpreadingSkill.class, desc(2, S(new String[] { "type", "2", "name", "flow_threshold", "init", "0.01" })),
				null, null, null);
		_var(SpreadingSkill.class, desc(2, S(new String[] { "type", "2", "name", "rising_rate", "init", "0.3" })),
				null, null, null);
		_var(SpreadingSkill.class, desc(2, S(new String[] { "type", "2", "name", "min_flow_diff", "init", "0.001" })),
				null, null, null);
		_var(SpreadingSkill.class,
				desc(2, S(new String[] { "type", "2", "name", "equalization_threshold", "init", "0.1" })), null, null,
				null);
		// simulation_active shares id 3 with rain_active, the four building and removal mode
		// attributes and use_cpp_engine, and each of these starts from "false".
		_var(SpreadingSkill.class,
				desc(3, S(new String[] { "type", "3", "name", "simulation_active", "init", "false" })), null, null,
				null);
		// simulation_step, grid_width and grid_height share id 1 and each starts at "0".
		_var(SpreadingSkill.class, desc(1, S(new String[] { "type", "1", "name", "simulation_step", "init", "0" })),
				null, null, null);
		_var(SpreadingSkill.class, desc(1, S(new String[] { "type", "1", "name", "grid_width", "init", "0" })), null,
				null, null);
		_var(SpreadingSkill.class, desc(1, S(new String[] { "type", "1", "name", "grid_height", "init", "0" })), null,
				null, null);
		// water_field has no "init" pair, unlike the numeric and id-3 entries. obstacle_field,
		// dyke_field and cpp_engine_path likewise declare no starting value here.
		_var(SpreadingSkill.class, desc(8, S(new String[] { "type", "8", "name", "water_field" })), null, null, null);
		_var(SpreadingSkill.class, desc(3, S(new String[] { "type", "3", "name", "rain_active", "init", "false" })),
				null, null, null);
		// rain_rate starts at "0.0" and rain_intensity at "1.0". Both names are reused as argument
		// names by set_rain_rate, set_rain_intensity and start_rain.
		_var(SpreadingSkill.class, desc(2, S(new String[] { "type", "2", "name", "rain_rate", "init", "0.0" })), null,
				null, null);
		_var(SpreadingSkill.class, desc(2, S(new String[] { "type", "2", "name", "rain_intensity", "init", "1.0" })),
				null, null, null);
		// obstacle_field uses id 8, the same id as the dem_field, obstacle_field and dyke_field
		// arguments of the initialization actions.
		_var(SpreadingSkill.class, desc(8, S(new String[] { "type", "8", "name", "obstacle_field" })), null, null,
				null);
		_var(SpreadingSkill.class,
				desc(3, S(new String[] { "type", "3", "name", "obstacle_building_mode", "init", "false" })), null, null,
				null);
		_var(SpreadingSkill.class,
				desc(3, S(new String[] { "type", "3", "name", "obstacle_removal_mode", "init", "false" })), null, null,
				null);
		// default_obstacle_height and obstacle_destruction_time start at 5.0 and 10.0. dyke_height
		// and dyke_destruction_time below use the same values, but they are separate entries, so
		// changing one pair does not change the other.
		_var(SpreadingSkill.class,
				desc(2, S(new String[] { "type", "2", "name", "default_obstacle_height", "init", "5.0" })), null, null,
				null);
		_var(SpreadingSkill.class,
				desc(2, S(new String[] { "type", "2", "name", "obstacle_destruction_time", "init", "10.0" })), null,
				null, null);
		// dyke_field and its building mode, removal mode, height and destruction time attributes
		// mirror the obstacle attributes one for one.
		_var(SpreadingSkill.class, desc(8, S(new String[] { "type", "8", "name", "dyke_field" })), null, null, null);
		_var(SpreadingSkill.class,
				desc(3, S(new String[] { "type", "3", "name", "dyke_building_mode", "init", "false" })), null, null,
				null);
		_var(SpreadingSkill.class,
				desc(3, S(new String[] { "type", "3", "name", "dyke_removal_mode", "init", "false" })), null, null,
				null);
		_var(SpreadingSkill.class, desc(2, S(new String[] { "type", "2", "name", "dyke_height", "init", "5.0" })),
				null, null, null);
		_var(SpreadingSkill.class,
				desc(2, S(new String[] { "type", "2", "name", "dyke_destruction_time", "init", "10.0" })), null, null,
				null);
		// use_cpp_engine and cpp_engine_path correspond to the "use_cpp" and "cpp_engine_path"
		// arguments of initialize_spreading_with_cpp. initialize_cpp_engine, however, names its
		// path argument "engine_path".
		_var(SpreadingSkill.class,
				desc(3, S(new String[] { "type", "3", "name", "use_cpp_engine", "init", "false" })), null, null, null);
		_var(SpreadingSkill.class, desc(4, S(new String[] { "type", "4", "name", "cpp_engine_path" })), null, null,
				null);

	}

	// Every registration has three parts: a GamaHelper holding the action name and a lambda; a
	// desc(PRIM, ...) description that lists arguments as _arg children plus a name/type pair
	// whose type comes from Ti; and the Java Method found by reflection with parameter types SC.
	// The action name is written out twice, in the helper and in the description, and the
	// getMethod string must name the same Java method the lambda calls. Renaming an action
	// therefore means editing all three places.
	public void initializeAction() throws SecurityException, NoSuchMethodException {

		// The lambda ignores agent and args and passes only scope, so scope is the only input the
		// Java method receives from this call. Casting through Object first lets the compiler
		// accept the conversion to SpreadingSkill whatever the declared type of skill. This action
		// takes the eight arguments shared with the obstacle variant below, plus use_cpp and
		// cpp_engine_path.
		_action(new GamaHelper("initialize_spreading_with_cpp", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).initializeSpreadingWithCpp(scope)),
				desc(PRIM,
						new UtilsForGamlAdditions.Children(
								new IDescription[] { _arg("dem_field", 8, T, 0, 0),
										_arg("obstacle_field", 8, T, 0, 0), _arg("water_geometries", 5, T, 0, 0),
										_arg("initial_water_depth", 2, T, 0, 0), _arg("use_cpp", 3, T, 0, 0),
										_arg("cpp_engine_path", 4, T, 0, 0), _arg("flow_threshold", 2, T, 0, 0),
										_arg("rising_rate", 2, T, 0, 0), _arg("min_flow_diff", 2, T, 0, 0),
										_arg("equalization_threshold", 2, T, 0, 0), }),
						new String[] { "name", "initialize_spreading_with_cpp", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("initializeSpreadingWithCpp", SC));
		// Its argument list matches initialize_spreading_with_cpp without use_cpp and
		// cpp_engine_path.
		_action(new GamaHelper("initialize_spreading_grid_with_obstacle_field", SpreadingSkill.class,
				(scope, agent, skill,
						args) -> ((SpreadingSkill) (Object) skill).initializeSpreadingGridWithObstacleField(scope)),
				desc(PRIM,
						new UtilsForGamlAdditions.Children(
								new IDescription[] { _arg("dem_field", 8, T, 0, 0),
										_arg("obstacle_field", 8, T, 0, 0), _arg("water_geometries", 5, T, 0, 0),
										_arg("initial_water_depth", 2, T, 0, 0), _arg("flow_threshold", 2, T, 0, 0),
										_arg("rising_rate", 2, T, 0, 0), _arg("min_flow_diff", 2, T, 0, 0),
										_arg("equalization_threshold", 2, T, 0, 0), }),
						new String[] { "name", "initialize_spreading_grid_with_obstacle_field", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("initializeSpreadingGridWithObstacleField", SC));
		// point1 and point2 use id 7, the id also used by the location arguments further down.
		// destroyable and destruction_time recur with the same ids in
		// add_obstacles_from_shapefile.
		_action(new GamaHelper("build_dyke", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).buildDyke(scope)),
				desc(PRIM,
						new UtilsForGamlAdditions.Children(new IDescription[] {
								_arg("point1", 7, T, 0, 0), _arg("point2", 7, T, 0, 0),
								_arg("destroyable", 3, T, 0, 0), _arg("destruction_time", 2, T, 0, 0), }),
						new String[] { "name", "build_dyke", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("buildDyke", SC));
		// Identical to the obstacle-field variant except that dyke_field, also id 8, takes the
		// place of obstacle_field.
		_action(new GamaHelper("initialize_spreading_grid_with_dyke_field", SpreadingSkill.class,
				(scope, agent, skill,
						args) -> ((SpreadingSkill) (Object) skill).initializeSpreadingGridWithDykeField(scope)),
				desc(PRIM,
						new UtilsForGamlAdditions.Children(
								new IDescription[] { _arg("dem_field", 8, T, 0, 0),
										_arg("dyke_field", 8, T, 0, 0), _arg("water_geometries", 5, T, 0, 0),
										_arg("initial_water_depth", 2, T, 0, 0), _arg("flow_threshold", 2, T, 0, 0),
										_arg("rising_rate", 2, T, 0, 0), _arg("min_flow_diff", 2, T, 0, 0),
										_arg("equalization_threshold", 2, T, 0, 0), }),
						new String[] { "name", "initialize_spreading_grid_with_dyke_field", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("initializeSpreadingGridWithDykeField", SC));
		// Zero-argument actions pass an empty IDescription array to Children rather than null.
		// Every toggle_/is_ mode pair declares its type with Ti(B).
		_action(new GamaHelper("toggle_dyke_building_mode", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).toggleDykeBuildingMode(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "toggle_dyke_building_mode", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("toggleDykeBuildingMode", SC));
		_action(new GamaHelper("is_dyke_building_mode", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).isDykeBuildingMode(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "is_dyke_building_mode", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("isDykeBuildingMode", SC));
		_action(new GamaHelper("toggle_obstacle_building_mode", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).toggleObstacleBuildingMode(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "toggle_obstacle_building_mode", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("toggleObstacleBuildingMode", SC));
		_action(new GamaHelper("is_obstacle_building_mode", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).isObstacleBuildingMode(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "is_obstacle_building_mode", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("isObstacleBuildingMode", SC));
		// obstacle_shapefile uses id 5, the same id as water_geometries. height and uniform_height
		// are declared as separate arguments, and destroyable and destruction_time match
		// build_dyke's.
		_action(new GamaHelper("add_obstacles_from_shapefile", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).addObstaclesFromShapefile(scope)),
				desc(PRIM,
						new UtilsForGamlAdditions.Children(new IDescription[] {
								_arg("obstacle_shapefile", 5, T, 0, 0), _arg("obstacle_type", 4, T, 0, 0),
								_arg("height", 2, T, 0, 0), _arg("uniform_height", 3, T, 0, 0),
								_arg("destroyable", 3, T, 0, 0), _arg("destruction_time", 2, T, 0, 0), }),
						new String[] { "name", "add_obstacles_from_shapefile", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("addObstaclesFromShapefile", SC));
		// Declared with Ti(I), the same as the other count and size getters: surrounded dykes,
		// active water, dyke area size, current step, edge cells and active dykes.
		_action(new GamaHelper("get_active_obstacle_count", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).getActiveObstacleCount(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "get_active_obstacle_count", "type", Ti(I) }),
				SpreadingSkill.class.getMethod("getActiveObstacleCount", SC));
		// The only action whose type is given as Ti(LI).
		_action(new GamaHelper("get_obstacles_under_attack", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).getObstaclesUnderAttack(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "get_obstacles_under_attack", "type", Ti(LI) }),
				SpreadingSkill.class.getMethod("getObstaclesUnderAttack", SC));
		_action(new GamaHelper("get_surrounded_dyke_count", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).getSurroundedDykeCount(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "get_surrounded_dyke_count", "type", Ti(I) }),
				SpreadingSkill.class.getMethod("getSurroundedDykeCount", SC));
		// Stop, disable and shutdown take no arguments, so their Children arrays are empty.
		_action(new GamaHelper("stop_spreading_simulation", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).stopSpreadingSimulation(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "stop_spreading_simulation", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("stopSpreadingSimulation", SC));
		_action(new GamaHelper("disable_cpp_engine", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).disableCppEngine(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "disable_cpp_engine", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("disableCppEngine", SC));
		// The single argument is named engine_path, not cpp_engine_path as in the attribute and in
		// initialize_spreading_with_cpp.
		_action(new GamaHelper("initialize_cpp_engine", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).initializeCppEngine(scope)),
				desc(PRIM,
						new UtilsForGamlAdditions.Children(new IDescription[] {
								_arg("engine_path", 4, T, 0, 0), }),
						new String[] { "name", "initialize_cpp_engine", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("initializeCppEngine", SC));
		_action(new GamaHelper("shutdown_cpp_engine", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).shutdownCppEngine(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "shutdown_cpp_engine", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("shutdownCppEngine", SC));
		// The only action declared with Ti(S).
		_action(new GamaHelper("get_engine_status", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).getEngineStatus(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "get_engine_status", "type", Ti(S) }),
				SpreadingSkill.class.getMethod("getEngineStatus", SC));
		_action(new GamaHelper("get_active_water_count", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).getActiveWaterCount(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "get_active_water_count", "type", Ti(I) }),
				SpreadingSkill.class.getMethod("getActiveWaterCount", SC));
		_action(new GamaHelper("is_rain_active", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).isRainActive(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "is_rain_active", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("isRainActive", SC));
		// The argument name matches the rain_rate attribute and the first argument of start_rain,
		// with the same id 2.
		_action(new GamaHelper("set_rain_rate", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).setRainRate(scope)),
				desc(PRIM,
						new UtilsForGamlAdditions.Children(new IDescription[] { _arg("rain_rate", 2, T, 0, 0), }),
						new String[] { "name", "set_rain_rate", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("setRainRate", SC));
		_action(new GamaHelper("set_rain_intensity", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).setRainIntensity(scope)),
				desc(PRIM,
						new UtilsForGamlAdditions.Children(
								new IDescription[] { _arg("rain_intensity", 2, T, 0, 0), }),
						new String[] { "name", "set_rain_intensity", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("setRainIntensity", SC));
		_action(new GamaHelper("toggle_dyke_removal_mode", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).toggleDykeRemovalMode(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "toggle_dyke_removal_mode", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("toggleDykeRemovalMode", SC));
		_action(new GamaHelper("is_dyke_removal_mode", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).isDykeRemovalMode(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "is_dyke_removal_mode", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("isDykeRemovalMode", SC));
		// remove_dyke_area and get_dyke_area_size both take one location argument of id 7. They
		// differ only in the declared type: Ti(B) here and Ti(I) for the size query.
		_action(new GamaHelper("remove_dyke_area", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).removeDykeArea(scope)),
				desc(PRIM,
						new UtilsForGamlAdditions.Children(new IDescription[] { _arg("location", 7, T, 0, 0), }),
						new String[] { "name", "remove_dyke_area", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("removeDykeArea", SC));
		_action(new GamaHelper("get_dyke_area_size", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).getDykeAreaSize(scope)),
				desc(PRIM,
						new UtilsForGamlAdditions.Children(new IDescription[] { _arg("location", 7, T, 0, 0), }),
						new String[] { "name", "get_dyke_area_size", "type", Ti(I) }),
				SpreadingSkill.class.getMethod("getDykeAreaSize", SC));
		_action(new GamaHelper("toggle_obstacle_removal_mode", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).toggleObstacleRemovalMode(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "toggle_obstacle_removal_mode", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("toggleObstacleRemovalMode", SC));
		_action(new GamaHelper("is_obstacle_removal_mode", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).isObstacleRemovalMode(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "is_obstacle_removal_mode", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("isObstacleRemovalMode", SC));
		// clear_all_obstacles and clear_all_dykes are registered as separate no-argument actions,
		// one for each of the two barrier kinds.
		_action(new GamaHelper("clear_all_obstacles", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).clearAllObstacles(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "clear_all_obstacles", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("clearAllObstacles", SC));
		_action(new GamaHelper("clear_all_dykes", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).clearAllDykes(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "clear_all_dykes", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("clearAllDykes", SC));
		// Takes only water_geometries and initial_water_depth, a subset of the initialization
		// arguments, with the same ids 5 and 2.
		_action(new GamaHelper("reset_spreading_simulation", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).resetSpreadingSimulation(scope)),
				desc(PRIM,
						new UtilsForGamlAdditions.Children(new IDescription[] {
								_arg("water_geometries", 5, T, 0, 0), _arg("initial_water_depth", 2, T, 0, 0), }),
						new String[] { "name", "reset_spreading_simulation", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("resetSpreadingSimulation", SC));
		_action(new GamaHelper("get_current_step", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).getCurrentStep(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "get_current_step", "type", Ti(I) }),
				SpreadingSkill.class.getMethod("getCurrentStep", SC));
		_action(new GamaHelper("is_simulation_active", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).isSimulationActive(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "is_simulation_active", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("isSimulationActive", SC));
		// simulate_spreading_step declares no arguments, so anything it uses must come from the
		// scope or from state held by the skill.
		_action(new GamaHelper("simulate_spreading_step", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).simulateSpreadingStep(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "simulate_spreading_step", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("simulateSpreadingStep", SC));
		_action(new GamaHelper("start_spreading_simulation", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).startSpreadingSimulation(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "start_spreading_simulation", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("startSpreadingSimulation", SC));
		// start_rain takes rain_rate and rain_intensity together, while stop_rain below takes
		// nothing.
		_action(new GamaHelper("start_rain", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).startRain(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[] {
						_arg("rain_rate", 2, T, 0, 0), _arg("rain_intensity", 2, T, 0, 0), }),
						new String[] { "name", "start_rain", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("startRain", SC));
		_action(new GamaHelper("stop_rain", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).stopRain(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "stop_rain", "type", Ti(B) }),
				SpreadingSkill.class.getMethod("stopRain", SC));
		// get_rain_rate and get_rain_intensity are the only actions declared with Ti(D).
		_action(new GamaHelper("get_rain_rate", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).getRainRate(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "get_rain_rate", "type", Ti(D) }),
				SpreadingSkill.class.getMethod("getRainRate", SC));
		_action(new GamaHelper("get_rain_intensity", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).getRainIntensity(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "get_rain_intensity", "type", Ti(D) }),
				SpreadingSkill.class.getMethod("getRainIntensity", SC));
		_action(new GamaHelper("get_edge_cell_count", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).getEdgeCellCount(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "get_edge_cell_count", "type", Ti(I) }),
				SpreadingSkill.class.getMethod("getEdgeCellCount", SC));
		_action(new GamaHelper("get_active_dyke_count", SpreadingSkill.class,
				(scope, agent, skill, args) -> ((SpreadingSkill) (Object) skill).getActiveDykeCount(scope)),
				desc(PRIM, new UtilsForGamlAdditions.Children(new IDescription[0]),
						new String[] { "name", "get_active_dyke_count", "type", Ti(I) }),
				SpreadingSkill.class.getMethod("getActiveDykeCount", SC));

	}

	// Runs last, after every attribute and action bound to SpreadingSkill.class has been
	// registered.
	public void initializeSkill() {

		// The GAML name "spreading" is paired here with SpreadingSkill.class and AS. It is the
		// only skill this class registers.
		_skill("spreading", SpreadingSkill.class, AS);

	}

}
