/*
 * In this stub, Children keeps nothing of the descriptions it is given.
 */
package gama.api.additions;

import gama.api.compilation.descriptions.IDescription;

/**
 * Stand-in for the GAMA platform's UtilsForGamlAdditions: only Children, the arguments of an action.
 */
public class UtilsForGamlAdditions {

	public static class Children {

		public Children(final IDescription[] descriptions) {}

	}

}
