/*
 * A kind of Edge that also carries a duration and keeps its floor in a field of its own.
 */
package com.norlavik.model;

import java.io.Serializable;

public class Boundary extends Edge implements Serializable {

	private static final long serialVersionUID = 8221458456170712055L;
	private double duration;
	private Floor floor2;

	public double getDuration() {
		return duration;
	}

	@Override
	public Floor getFloor() {
		return floor2;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	@Override
	public void setFloor(Floor floor) {
		this.floor2 = floor;
	}

}
