package com.norlavik.model;

import java.io.Serializable;

/**
 * One signal strength reading of a statistic.
 */
public class Measurement implements Serializable {

	private static final long serialVersionUID = 1L;
	private MeasurementId id;
	/**
	 * Boxed, so it stays null until set.
	 */
	private Integer strength;

	public Integer getStrength() {
		return strength;
	}

	public void setId(MeasurementId id) {
		this.id = id;
	}

	public void setStrength(Integer strength) {
		this.strength = strength;
	}

}
