/*
 * Contract for a stateful position smoother: initialize resets it, and filter maps each new
 * position.
 */
package com.norlavik.locating;

import com.norlavik.shared.Coordinate;

import java.io.Serializable;

public interface PositionFilter extends Serializable {

	public void initialize(Coordinate position);

	public Coordinate filter(Coordinate position);
}
