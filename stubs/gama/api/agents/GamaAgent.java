/*
 * Builds a world agent on a JTS geometry, and agents at its centroid that take a registered
 * skill's init values and run that skill's actions through AbstractGamlAdditions' maps.
 */
package gama.api.agents;

import java.util.Map;

import org.locationtech.jts.geom.Geometry;

import gama.api.additions.AbstractGamlAdditions;
import gama.api.additions.GamaHelper;
import gama.api.geometry.GamaShape;
import gama.api.runtime.IScope;

/**
 * Stand-in for the GAMA platform's agents: the world agent of a simulation, and the agents in it that carry a
 * registered skill and run its actions, as GAMA does for a model.
 */
public class GamaAgent extends GamaShape implements IAgent {

	private final IAgent world;
	private final Object skill;

	// The world agent: its geometry is the model's extent
	public GamaAgent(final Geometry extent) {
		super(extent);
		world = this;
		skill = null;
	}

	// An agent of that world carrying the skill registered under that name, each attribute at its init value
	public GamaAgent(final IAgent world, final String skillName) {
		super(world.getInnerGeometry().getCentroid());
		this.world = world;
		skill = AbstractGamlAdditions.SKILLS.get(skillName);
		AbstractGamlAdditions.VARS.get(skill.getClass()).forEach(this::setAttribute);
	}

	// Runs the action of that GAML name through its registered helper, with these named arguments
	public Object execute(final String action, final Map<String, Object> args) {
		final GamaHelper helper = AbstractGamlAdditions.ACTIONS.get(action);
		if (helper == null || !helper.skillClass.isInstance(skill))
			throw new IllegalArgumentException("No action " + action + " in this agent's skill");
		return helper.body.run(new Scope(this, world, args), this, skill, args);
	}

	// The scope of one call
	private record Scope(IAgent getAgent, IAgent getSimulation, Map<String, Object> args) implements IScope {

		@Override
		public Object getArg(final String name) {
			return args.get(name);
		}

	}

}
