/*
 * UnavailableCalibration pairs a source device name with a target device name. Both stay null
 * until their setters are called.
 */
package com.norlavik.model;

public class UnavailableCalibration {

	private String fromDeviceName;
	private String toDeviceName;
	public String getFromDeviceName() {
		return fromDeviceName;
	}
	public String getToDeviceName() {
		return toDeviceName;
	}
	public void setFromDeviceName(String fromDeviceName) {
		this.fromDeviceName = fromDeviceName;
	}
	public void setToDeviceName(String toDeviceName) {
		this.toDeviceName = toDeviceName;
	}
	
}
