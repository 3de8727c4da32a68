package com.norlavik.model;

import java.io.Serializable;

/**
 * A point on a floor's map; equal by x and y.
 */
public class MapPoint implements Serializable {

	/**
	 * Fixed so that stored points still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int x;
	private int y;

	public MapPoint() {
	}

	public MapPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MapPoint other = (MapPoint) obj;
		return x == other.x && y == other.y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public int hashCode() {
		// Uses both fields of equals, so equal points hash alike.
		return 31 * x + y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	@Override
	public String toString() {
		return "(" + x + ";" + y + ")";
	}

}
