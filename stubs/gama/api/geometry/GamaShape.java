/*
 * Wraps one JTS geometry together with a map from attribute names to values.
 */
package gama.api.geometry;

import java.util.HashMap;
import java.util.Map;

import org.locationtech.jts.geom.Geometry;

/**
 * Stand-in for the GAMA platform's GamaShape: a geometry and its attributes.
 */
public class GamaShape implements IShape {

	private final Geometry geometry;
	private final Map<String, Object> attributes = new HashMap<>();

	public GamaShape(final Geometry geometry) {
		this.geometry = geometry;
	}

	@Override
	public Geometry getInnerGeometry() {
		return geometry;
	}

	@Override
	public Object getAttribute(final String name) {
		return attributes.get(name);
	}

	@Override
	public void setAttribute(final String name, final Object value) {
		attributes.put(name, value);
	}

}
