package gama.api.skills;

/**
 * Stand-in for the GAMA platform's Skill, the base of a skill's class. One instance serves every agent that has it.
 */
public abstract class Skill {}
