/*
 * What an action body reads: the calling agent, the world agent and the named arguments.
 */
package gama.api.runtime;

import gama.api.agents.IAgent;

/**
 * Stand-in for the GAMA platform's IScope: who runs the current action, in which simulation, with which arguments.
 */
public interface IScope {

	IAgent getAgent();

	// The world agent, whose geometry is the model's extent
	IAgent getSimulation();

	// The argument of the current call under that name, null when it is not given
	Object getArg(String name);

}
