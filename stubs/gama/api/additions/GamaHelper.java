/*
 * Pairs an action's skill class with the body it runs; the name argument is not stored.
 */
package gama.api.additions;

import java.util.Map;

import gama.api.agents.IAgent;
import gama.api.runtime.IScope;

/**
 * Stand-in for the GAMA platform's GamaHelper: binds an action's GAML name and skill class to the code it runs.
 */
@SuppressWarnings ({ "rawtypes" })
public class GamaHelper {

	// What a call runs: the scope, the calling agent, the skill instance and the named arguments
	@FunctionalInterface
	public interface Body {
		Object run(IScope scope, IAgent agent, Object skill, Map<String, Object> args);
	}

	public final Class skillClass;
	public final Body body;

	public GamaHelper(final String name, final Class skillClass, final Body body) {
		this.skillClass = skillClass;
		this.body = body;
	}

}
