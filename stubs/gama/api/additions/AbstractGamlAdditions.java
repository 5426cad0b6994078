/*
 * Records what a plug-in registers into three static maps (a skill instance, attribute init
 * values, action helpers) that GamaAgent reads, so initialize must run before an agent with that
 * skill is built.
 */
package gama.api.additions;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import gama.api.compilation.descriptions.IDescription;
import gama.api.runtime.IScope;

/**
 * Stand-in for the GAMA platform's base of plug-in loaders: records what a plug-in registers, for GamaAgent.
 */
@SuppressWarnings ({ "rawtypes" })
public abstract class AbstractGamlAdditions {

	// Type codes as GamlAdditions writes them; PRIM marks an action, T an optional argument
	protected static final int I = 1, D = 2, B = 3, S = 4, LI = 5, PRIM = 0;
	protected static final boolean T = true;
	protected static final Class<IScope> SC = IScope.class;
	protected static final String[] AS = {};

	// One instance of each skill by name, init values by skill class, actions by GAML name; again replaces them
	public static final Map<String, Object> SKILLS = new HashMap<>();
	public static final Map<Class, Map<String, Object>> VARS = new HashMap<>();
	public static final Map<String, GamaHelper> ACTIONS = new HashMap<>();

	public abstract void initialize() throws SecurityException, NoSuchMethodException;

	protected static String[] S(final String[] facets) {
		return facets;
	}

	protected static String Ti(final int type) {
		return String.valueOf(type);
	}

	protected static IDescription desc(final int kind, final String[] facets) {
		return desc(kind, null, facets);
	}

	// Facets come as key, value pairs
	protected static IDescription desc(final int kind, final UtilsForGamlAdditions.Children children,
			final String[] facets) {
		final Map<String, String> map = new HashMap<>();
		for (int i = 0; i + 1 < facets.length; i += 2) { map.put(facets[i], facets[i + 1]); }
		return map::get;
	}

	protected static IDescription _arg(final String name, final int type, final boolean optional, final int content,
			final int key) {
		// This stub ignores the optional flag, content and key, and passes the type as the
		// description's kind, so the result has only a name facet.
		return desc(type, new String[] { "name", name });
	}

	// The init text becomes a value of the attribute's type; an attribute without one starts at null
	protected void _var(final Class skill, final IDescription var, final Object getter, final Object initer,
			final Object setter) {
		final String init = var.getFacet("init");
		final Object value = init == null ? null : switch (Integer.parseInt(var.getFacet("type"))) {
			case I -> Integer.valueOf(init);
			case D -> Double.valueOf(init);
			case B -> Boolean.valueOf(init);
			default -> init;
		};
		VARS.computeIfAbsent(skill, k -> new LinkedHashMap<>()).put(var.getFacet("name"), value);
	}

	protected void _action(final GamaHelper helper, final IDescription action, final Method method) {
		ACTIONS.put(action.getFacet("name"), helper);
	}

	protected void _skill(final String name, final Class skill, final String[] species) {
		try {
			SKILLS.put(name, skill.getDeclaredConstructor().newInstance());
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException("Skill " + name + " can't be created", e);
		}
	}

}
