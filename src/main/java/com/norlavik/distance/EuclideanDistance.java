/*
 * Squared Euclidean distance between two vectors, summed element by element with no square root.
 */
package com.norlavik.distance;

/**
 * <p>
 * Squared euclidean distance.
 * </p>
 * 
 */
public class EuclideanDistance extends DistanceMetric {
	private static final long serialVersionUID = -2720326569969632662L;

	/** {@inheritDoc} */
	@Override
	protected double computeDistance(final double[] x, final double[] y) {
		double dist = 0;
		// Runs over x.length, so y needs at least as many elements; e.g. x={1,2}, y={4,6} gives
		// 9+16=25.
		for (int i = 0; i < x.length; i++) {
			final double val = x[i] - y[i];
			dist += val * val;
		}
		return dist;
	}
}
