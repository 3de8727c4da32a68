package com.norlavik.locating;

import com.norlavik.shared.Coordinate;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * estimates a coordinate from a list of scored points.
 * </p>
 * 
 * 
 */
public interface CoordinateEstimator extends Serializable {
	/**
	 * Callers pass the points best first; MedianEstimator does not handle an empty list.
	 */
	Coordinate estimate(List<Coordinate> points);
}
