/*
 * A JTS geometry with named attributes.
 */
package gama.api.geometry;

import org.locationtech.jts.geom.Geometry;

/**
 * Stand-in for the GAMA platform's IShape: a JTS geometry with named attributes.
 */
public interface IShape {

	Geometry getInnerGeometry();

	// null when the shape has no such attribute
	Object getAttribute(String name);

	void setAttribute(String name, Object value);

}
