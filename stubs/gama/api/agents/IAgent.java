package gama.api.agents;

import gama.api.geometry.IShape;

/**
 * Stand-in for the GAMA platform's IAgent: as in GAMA, an agent is a shape with attributes.
 */
public interface IAgent extends IShape {}
