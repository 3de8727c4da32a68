/*
 * Plain record of a checkpoint within a recording: the recording it belongs to, the time, and the
 * map point and floor marked there. Without equals or hashCode, instances compare by identity. The
 * Date is held as passed, so later changes to it show here.
 */
package com.norlavik.model;

import java.util.Date;

public class Checkpoint {
	
	private Long id;
	private Recording recording;
	private Date time;
	private MapPoint mapPoint;
	private Floor floor;
	public Floor getFloor() {
		return floor;
	}
	public Long getId() {
		return id;
	}
	public MapPoint getMapPoint() {
		return mapPoint;
	}
	public Recording getRecording() {
		return recording;
	}
	public Date getTime() {
		return time;
	}
	public void setFloor(Floor floor) {
		this.floor = floor;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setMapPoint(MapPoint mapPoint) {
		this.mapPoint = mapPoint;
	}
	public void setRecording(Recording recording) {
		this.recording = recording;
	}
	public void setTime(Date time) {
		this.time = time;
	}

}
