/*
 * Scalar distance given as |x - y| raised to a fixed exponent, which is 2 by default.
 */
package com.norlavik.locating;

public class PowerDistance implements ScalarMetric {

	private static final long serialVersionUID = -3451349580639761863L;
	private final double exponent;

	public PowerDistance() {
		this(2.0);
	}

	public PowerDistance(final double exp) {
		exponent = exp;
	}

	@Override
	public double apply(final double x, final double y) {
		// With exponent 1.5, x=3 and y=7 give 4^1.5 = 8.
		return Math.pow(Math.abs(x - y), exponent);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " [" + exponent + "]";
	}
}
