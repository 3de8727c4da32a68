package com.norlavik.locating;

import java.io.Serializable;

/**
 * <p>
 * A metric.
 * </p>
 * 
 * 
 */
public interface ScalarMetric extends Serializable {
	/**
	 * @param v1
	 *            is at the left of the function call.
	 * @param v2
	 *            is at the right of the function call.
	 * @return Apply the metric in the way that v1=left call operant, v2=right
	 *         operant for calculations (like division or substraction, for
	 *         example).
	 */
	double apply(double v1, double v2);
}
