package gama.api.compilation.descriptions;

/**
 * Stand-in for the GAMA platform's IDescription: a registered attribute, action or argument, read by its facets.
 */
@FunctionalInterface
public interface IDescription {

	// The facet's value ("name", "type", "init"...), null when it has none
	String getFacet(String key);

}
