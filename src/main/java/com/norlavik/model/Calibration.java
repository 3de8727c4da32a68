/*
 * Holds a nine-coefficient calibration between two devices, plus lambda and expected-error values.
 * Equality and hashing look only at the nine coefficients, while compareTo looks only at the
 * device names. Two calibrations can therefore compare as 0 yet be unequal: ordering is not
 * consistent with equals. getRawCalibration widens the coefficients to a double array in x0..x8
 * order.
 */
package com.norlavik.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Raw Comparable, so compareTo takes Object and casts it; passing anything but a Calibration
 * throws ClassCastException.
 */
public class Calibration implements Serializable, Comparable {

	private static final long serialVersionUID = -7431911169711375459L;
	private Long id;
	private float x0;
	private float x1;
	private float x2;
	private float x3;
	private float x4;
	private float x5;
	private float x6;
	private float x7;
	private float x8;
	private double lambda;
	private double expectedError;
	/**
	 * device and fromDevice are the pair compareByDevices orders by, with fromDevice first.
	 */
	private Device device;
	private Device fromDevice;

	/**
	 * Orders by fromDevice name, then by device name on a tie. A side is skipped when either
	 * calibration lacks that device, so A->B against null->C compares only B with C. When both
	 * devices on a side are present, their names must be non-null or String.compareTo throws.
	 */
	public int compareByDevices(Calibration o) {
		int result = 0;
		if (fromDevice != null && o.fromDevice != null) {
			result = fromDevice.getName().compareTo(o.fromDevice.getName());
		}
		if (result == 0 && device != null && o.device != null) {
			result = device.getName().compareTo(o.device.getName());
		}
		return result;
	}

	@Override
	public int compareTo(Object o) {
		return compareByDevices((Calibration) o);
	}

	/**
	 * Compares with the float != operator, so 0.0f equals -0.0f. A NaN coefficient never matches,
	 * so such a calibration equals only itself by reference. id, devices, lambda and expectedError
	 * are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Calibration))
			return false;
		Calibration other = (Calibration) obj;
		if (x0 != other.x0)
			return false;
		if (x1 != other.x1)
			return false;
		if (x2 != other.x2)
			return false;
		if (x3 != other.x3)
			return false;
		if (x4 != other.x4)
			return false;
		if (x5 != other.x5)
			return false;
		if (x6 != other.x6)
			return false;
		if (x7 != other.x7)
			return false;
		if (x8 != other.x8)
			return false;
		return true;
	}

	public Device getDevice() {
		return device;
	}

	public double getExpectedError() {
		return expectedError;
	}

	public Device getFromDevice() {
		return fromDevice;
	}

	@JsonIgnore
	public Long getId() {
		return id;
	}

	public double getLambda() {
		return lambda;
	}

	/**
	 * Builds a new array on each call, so callers may modify it; entry i is coefficient xi widened
	 * to double.
	 */
	@JsonIgnore
	public double[] getRawCalibration() {
		double[] raw = new double[9];
		raw[0] = x0;
		raw[1] = x1;
		raw[2] = x2;
		raw[3] = x3;
		raw[4] = x4;
		raw[5] = x5;
		raw[6] = x6;
		raw[7] = x7;
		raw[8] = x8;
		return raw;
	}

	public float getX0() {
		return x0;
	}

	public float getX1() {
		return x1;
	}

	public float getX2() {
		return x2;
	}

	public float getX3() {
		return x3;
	}

	public float getX4() {
		return x4;
	}

	public float getX5() {
		return x5;
	}

	public float getX6() {
		return x6;
	}

	public float getX7() {
		return x7;
	}

	public float getX8() {
		return x8;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the coefficients, as in equals; adding 0.0f turns -0.0f into 0.0f, which equals
		// counts as the same.
		result = prime * result + ((new Float(x0 + 0.0f)).hashCode());
		result = prime * result + ((new Float(x1 + 0.0f)).hashCode());
		result = prime * result + ((new Float(x2 + 0.0f)).hashCode());
		result = prime * result + ((new Float(x3 + 0.0f)).hashCode());
		result = prime * result + ((new Float(x4 + 0.0f)).hashCode());
		result = prime * result + ((new Float(x5 + 0.0f)).hashCode());
		result = prime * result + ((new Float(x6 + 0.0f)).hashCode());
		result = prime * result + ((new Float(x7 + 0.0f)).hashCode());
		result = prime * result + ((new Float(x8 + 0.0f)).hashCode());
		return result;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public void setExpectedError(double expectedError) {
		this.expectedError = expectedError;
	}

	public void setFromDevice(Device fromDevice) {
		this.fromDevice = fromDevice;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLambda(double lambda) {
		this.lambda = lambda;
	}

	public void setX0(float x0) {
		this.x0 = x0;
	}

	public void setX1(float x1) {
		this.x1 = x1;
	}

	public void setX2(float x2) {
		this.x2 = x2;
	}

	public void setX3(float x3) {
		this.x3 = x3;
	}

	public void setX4(float x4) {
		this.x4 = x4;
	}

	public void setX5(float x5) {
		this.x5 = x5;
	}

	public void setX6(float x6) {
		this.x6 = x6;
	}

	public void setX7(float x7) {
		this.x7 = x7;
	}

	public void setX8(float x8) {
		this.x8 = x8;
	}

	/**
	 * Prints only the coefficients, e.g. "x0: 1.0 x1: 0.0 ...". No device is printed, so
	 * Device.toString, which prints its calibration, does not recurse back here.
	 */
	@Override
	public String toString() {
		return "x0: " + x0 + " x1: " + x1 + " x2: " + x2 + " x3: " + x3
				+ " x4: " + x4 + " x5: " + x5 + " x6: " + x6 + " x7: " + x7
				+ " x8: " + x8;
	}

}
