/*
 * Linear Kalman filter built on Jama matrices. The constructor fills in defaults: identity
 * transition and measurement matrices, small diagonal noise and identity error covariance. Callers
 * then alternate predict or predictWithControl with correct. The predicted state and covariance
 * are held in fields between these calls, so correct uses whatever the last predict left there and
 * should follow a predict. Getters and setters pass the internal matrix references straight
 * through, so changing a returned matrix changes the filter.
 */
package kalman;

import Jama.Matrix;

public class KalmanFilter {

	int stateDim;
	int measDim;
	int controlDim;

	// predicted state estimate
	Matrix predictedState;

	// updated state estimate
	Matrix stateEstimate;

	// transition matrix
	Matrix transitionMatrix;

	// process noise covariance
	Matrix processNoise;

	// measurement noise covariance
	Matrix measurementNoise;

	// measurement matrix
	Matrix measurementMatrix;

	// predicted error covariance
	Matrix predictedCovariance;

	// a posteriori error covariance
	Matrix errorCovariance;

	// Kalman gain
	Matrix kalmanGain;

	// control matrix
	Matrix controlMatrix;

	// temporary variables for computation
	Matrix tempCovariance;
	Matrix tempGain;
	Matrix innovationCovariance;
	Matrix innovationInverse;
	Matrix residual;

	public KalmanFilter(int stateDim, int measDim) {
		this(stateDim, measDim, 0);
	}

	public KalmanFilter(int stateDim, int measDim, int controlDim) {
		if (stateDim <= 0 || measDim <= 0) {
			throw new IllegalArgumentException(
					"Kalman filter: Illegal dimensions.");
		}
		// A negative control size is taken as stateDim. Zero means no control matrix at all.
		if (controlDim < 0)
			controlDim = stateDim;

		this.stateDim = stateDim;
		this.measDim = measDim;
		this.controlDim = controlDim;

		predictedState = new Matrix(this.stateDim, 1); // initialize
		stateEstimate = new Matrix(this.stateDim, 1);

		transitionMatrix = Matrix.identity(this.stateDim, this.stateDim);
		// Default process noise is 0.001 times identity, and measurement noise below is 0.1 times
		// identity.
		processNoise = Matrix.identity(this.stateDim, this.stateDim).times(0.001);

		// A non-square identity picks the first measDim state components. With stateDim 4 and
		// measDim 2, only components 0 and 1 are measured.
		measurementMatrix = Matrix.identity(this.measDim, this.stateDim);
		measurementNoise = Matrix.identity(this.measDim, this.measDim).times(0.1);

		predictedCovariance = new Matrix(this.stateDim, this.stateDim);
		errorCovariance = Matrix.identity(this.stateDim, this.stateDim);
		kalmanGain = new Matrix(this.stateDim, this.measDim);

		if (this.controlDim > 0) {
			// Starts as all zeros, so a control vector adds nothing until these entries are
			// changed.
			controlMatrix = new Matrix(this.stateDim, this.controlDim);
		} else {
			controlMatrix = null;
		}

		tempCovariance = new Matrix(this.stateDim, this.stateDim);
		tempGain = new Matrix(this.measDim, this.stateDim);
		innovationCovariance = new Matrix(this.measDim, this.measDim);
		innovationInverse = new Matrix(this.measDim, this.stateDim);
		residual = new Matrix(this.measDim, 1);

	}

	public Matrix predict() {
		return predictWithControl(null);

	}

	public Matrix predictWithControl(Matrix control) {
		// calculate predicted state: x_k=A*x_{k-1}+B*u_k
		predictedState = transitionMatrix.times(stateEstimate);
		// Control is applied only when a vector is given and a control matrix exists.
		if (control != null && controlDim > 0) {
			predictedState = controlMatrix.times(control).plus(predictedState);
		}
		// Calculate predicted error covariance:
		tempCovariance = transitionMatrix.times(errorCovariance);
		// Predicted covariance is A*P*A^T + Q.
		predictedCovariance = tempCovariance.times(transitionMatrix.transpose())
				.plus(processNoise);
		return predictedState;
	}

	public Matrix getErrorCovariance() {
		return errorCovariance;
	}

	public Matrix getProcessNoise() {
		return processNoise;
	}

	public Matrix getStatePost() {
		return stateEstimate;
	}

	public Matrix correct(Matrix measurement) {
		tempGain = measurementMatrix.times(predictedCovariance);
		innovationCovariance = tempGain.times(measurementMatrix.transpose())
				.plus(measurementNoise);

		// solve S*X = H*P for X, which is the transposed gain
		innovationInverse = innovationCovariance.solve(tempGain);
		kalmanGain = innovationInverse.transpose();

		// Residual is z - H*x_pred, using the state from the last predict.
		residual = measurement.minus(measurementMatrix.times(predictedState));
		stateEstimate = kalmanGain.times(residual).plus(predictedState);

		// Updated covariance is P_pred - K*H*P_pred. This reuses tempGain, which still holds
		// H*P_pred.
		errorCovariance = predictedCovariance.minus(kalmanGain.times(tempGain));

		return stateEstimate;
	}

	/**
	 * Stores the given reference as is. Its size must be stateDim by stateDim for predict to work.
	 */
	public void setTransitionMatrix(Matrix transition) {
		this.transitionMatrix = transition;
	}

	public void setErrorCovariance(Matrix covariance) {
		this.errorCovariance = covariance;
	}

}
