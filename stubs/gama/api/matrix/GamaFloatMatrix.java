/*
 * Doubles are stored row by row; copy returns a separate array, while getMatrix returns the live
 * one.
 */
package gama.api.matrix;

/**
 * Stand-in for the GAMA platform's float matrix: numCols by numRows values, kept at index row * numCols + col.
 */
public class GamaFloatMatrix {

	public final int numCols, numRows;
	private final double[] values;

	public GamaFloatMatrix(final int numCols, final int numRows) {
		this.numCols = numCols;
		this.numRows = numRows;
		values = new double[numCols * numRows];
	}

	// The values themselves, not a copy
	public double[] getMatrix() {
		return values;
	}

	public GamaFloatMatrix copy() {
		final GamaFloatMatrix copy = new GamaFloatMatrix(numCols, numRows);
		System.arraycopy(values, 0, copy.values, 0, values.length);
		return copy;
	}

}
