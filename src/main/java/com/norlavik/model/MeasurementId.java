package com.norlavik.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Identifies a measurement by its time and its statistic.
 */
public class MeasurementId implements Serializable {

	private static final long serialVersionUID = 1L;
	private Date time;
	private Statistic statistic;

	/**
	 * Keeps the given Date object itself, so changing it later changes this id.
	 */
	public MeasurementId(Date time, Statistic statistic) {
		this.time = time;
		this.statistic = statistic;
	}

}
