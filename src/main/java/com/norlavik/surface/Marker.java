/*
 * Holds the data of one map marker: a coordinate, an icon id that starts at 0, a start-point flag,
 * and a zone with a separate zone flag, each read and set through plain accessors.
 */
package com.norlavik.surface;

import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;

public class Marker {
	
	Coordinate coordinate;
	int iconId = 0;
	private boolean isStartPoint;
	private boolean isZone = false;
	private Zone zone;
	
	public int getIconId() {
		return iconId;
	}
	
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
	
	public Coordinate getCoordinate() {
		return coordinate;
	}
	
	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}
	
	public void setStartPoint(boolean isStartPoint) {
		this.isStartPoint = isStartPoint;
	}
	
	public boolean isStartPoint() {
		return isStartPoint;
	}
	
	public void setZone(boolean isZone) {
		this.isZone = isZone;
	}
	
	public boolean isZone() {
		return isZone;
	}
	
	/**
	 * Stores only the zone object; the isZone flag is set separately through setZone(boolean) and
	 * is not changed here.
	 */
	public void setZone(Zone zone) {
		this.zone = zone;
	}
	
	public Zone getZone() {
		return zone;
	}
}
