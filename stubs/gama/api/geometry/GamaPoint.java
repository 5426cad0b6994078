/*
 * A fixed 2D location; unlike GAMA's point, it has no z.
 */
package gama.api.geometry;

/**
 * Stand-in for the GAMA platform's GamaPoint: a location in world coordinates.
 */
public class GamaPoint {

	public final double x, y;

	public GamaPoint(final double x, final double y) {
		this.x = x;
		this.y = y;
	}

}
