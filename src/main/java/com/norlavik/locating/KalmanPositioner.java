/*
 * Smooths 2D positions with a four-state, two-measurement Kalman filter. initialize must run
 * before filter, since filter uses the matrices it builds; they are transient and are not restored
 * after deserialization. A change of floor resets the error covariance before the next correction.
 */
package com.norlavik.locating;

import Jama.Matrix;
import kalman.KalmanFilter;
import com.norlavik.shared.Coordinate;

public class KalmanPositioner implements PositionFilter {
	private static final long serialVersionUID = -3191205441050044022L;
	transient KalmanFilter filter;
	transient Matrix state, prediction, measurement;
	/**
	 * Starts at Integer.MAX_VALUE, so the first filter call resets the covariance for any ordinary
	 * floor.
	 */
	private int lastFloor = Integer.MAX_VALUE;

	@Override
	public void initialize(final Coordinate coordinate) {
		try {
			filter = new KalmanFilter(4, 2);
			state = new Matrix(4, 1);
			prediction = new Matrix(4, 1);
			measurement = new Matrix(2, 1);
			measurement.set(0, 0, coordinate.x);
			measurement.set(1, 0, coordinate.y);
			// Each step adds state entries 2 and 3 to entries 0 and 1, leaving 2 and 3 unchanged.
			double[][] transitionModel = { { 1, 0, 1, 0 }, { 0, 1, 0, 1 }, { 0, 0, 1, 0 }, { 0, 0, 0, 1 } };

			filter.setTransitionMatrix(new Matrix(transitionModel));

			// A very large initial error covariance lets the first measurements outweigh the
			// initial state.
			filter.setErrorCovariance(filter.getProcessNoise().times(1e10));
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}

	}

	@Override
	public Coordinate filter(final Coordinate coordinate) {
		try {
			// a floor change resets the error covariance
			if (lastFloor != coordinate.z) {
				filter.setErrorCovariance(filter.getProcessNoise().times(1e10));
			}
			lastFloor = coordinate.z;
			state = filter.getStatePost();
			double inputX = coordinate.x;
			double inputY = coordinate.y;

			// Each call adds the new x and y to the values already held, so measurement is a
			// running sum that starts at the initialized coordinate; the 0.0 term adds nothing.
			measurement.set(0, 0, measurement.get(0, 0) + inputX + 0.0 * inputX);
			measurement.set(1, 0, measurement.get(1, 0) + inputY + 0.0 * inputY);

			filter.predict();
			prediction = filter.correct(measurement);
			// The result takes state entries 2 and 3, truncated to int, and keeps the input floor.
			return new Coordinate((int) prediction.get(2, 0), (int) prediction.get(3, 0), coordinate.z);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}

	}
}
