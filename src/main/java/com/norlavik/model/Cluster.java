/*
 * Groups fingerprint points on a floor around a reference point and links to neighbouring
 * clusters. Point membership follows FingerprintPoint's floor-and-map-point equality, while
 * Cluster keeps identity equality, so neighbours are deduplicated by instance.
 */
package com.norlavik.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Cluster implements Serializable {
	
	private static final long serialVersionUID = -3061892308309872220L;
	
	private Long id;
	private Set<FingerprintPoint> points = new HashSet<FingerprintPoint>();
	/**
	 * The reference need not be one of points; nothing here enforces that.
	 */
	private FingerprintPoint reference;
	private Floor floor;
	/**
	 * Links are stored one way: adding B to A's neighbours does not add A to B's.
	 */
	private Set<Cluster> neighbors = new HashSet<Cluster>();
	public Floor getFloor() {
		return floor;
	}
	public Long getId() {
		return id;
	}
	public Set<Cluster> getNeighbors() {
		return neighbors;
	}
	public Set<FingerprintPoint> getPoints() {
		return points;
	}
	public FingerprintPoint getReference() {
		return reference;
	}
	public void setFloor(Floor floor) {
		this.floor = floor;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setNeighbors(Set<Cluster> neighbors) {
		this.neighbors = neighbors;
	}
	public void setPoints(Set<FingerprintPoint> points) {
		this.points = points;
	}
	public void setReference(FingerprintPoint reference) {
		this.reference = reference;
	}
	
}
