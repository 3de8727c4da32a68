/*
 * Abstract distance between two double vectors: callers use distance, which forwards to each
 * subclass's computeDistance, and toString gives the concrete class's simple name.
 */
package com.norlavik.distance;

import java.io.Serializable;

/**
 * <p>
 * Some distance metrics.
 * </p>
 * 
 */
public abstract class DistanceMetric implements Serializable {
	private static final long serialVersionUID = 2259276792640170034L;

	protected abstract double computeDistance(double[] x, double[] y);

	public double distance(final double[] x, final double[] y) {
		return computeDistance(x, y);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
