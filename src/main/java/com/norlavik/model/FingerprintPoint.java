/*
 * A surveyed location: a map point on a floor, with the fingerprints measured there, its
 * measurement sessions and its cluster. It derives a Coordinate of x, y and floor level once both
 * the map point and the floor are set; whichever setter runs last completes it. Equality and
 * hashing use only the floor and map point, so Fingerprint and Cluster collections treat the same
 * place as one point.
 */
package com.norlavik.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norlavik.shared.Coordinate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FingerprintPoint implements Serializable {

	private static final long serialVersionUID = -8237835486258822068L;
	private Long id;
	private MapPoint mapPoint;
	private Floor floor;
	private Cluster cluster;
	/**
	 * Derived, never assigned directly. It stays null until both mapPoint and floor are non-null,
	 * and keeps its last value if either is later set to null.
	 */
	private Coordinate coordinate;
	private List<Fingerprint> fingerprints = new ArrayList<Fingerprint>();
	/**
	 * A second, live view of the fingerprints keyed by network; keeping it consistent with the
	 * list is up to callers.
	 */
	private Map<Network, Fingerprint> fingerprintsByNetwork = Maps.newHashMap();
	private List<MeasurementSession> sessions = Lists.newArrayList();

	/**
	 * floor and mapPoint decide equality, so changing either after this point is in a hash set or
	 * map breaks lookups for it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FingerprintPoint other = (FingerprintPoint) obj;
		if (floor == null) {
			if (other.floor != null)
				return false;
		} else if (!floor.equals(other.floor))
			return false;
		if (mapPoint == null) {
			if (other.mapPoint != null)
				return false;
		} else if (!mapPoint.equals(other.mapPoint))
			return false;
		return true;
	}

	public Cluster getCluster() {
		return cluster;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	public List<Fingerprint> getFingerprints() {
		return fingerprints;
	}

	public Map<Network, Fingerprint> getFingerprintsByNetwork() {
		return fingerprintsByNetwork;
	}

	public Floor getFloor() {
		return floor;
	}

	public Long getId() {
		return id;
	}

	public MapPoint getMapPoint() {
		return mapPoint;
	}

	public List<MeasurementSession> getSessions() {
		return sessions;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((floor == null) ? 0 : floor.hashCode());
		result = prime * result + ((mapPoint == null) ? 0 : mapPoint.hashCode());
		return result;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	/**
	 * Not supported: the coordinate is derived from the floor and the map point.
	 */
	public void setCoordinate(Coordinate coordinate) {
		throw new AssertionError();
	}

	public void setFingerprints(List<Fingerprint> fingerprints) {
		this.fingerprints = fingerprints;
	}

	public void setFingerprintsByNetwork(
			Map<Network, Fingerprint> fingerprintsByNetwork) {
		this.fingerprintsByNetwork = fingerprintsByNetwork;
	}

	public void setFloor(Floor floor) {
		this.floor = floor;
		// Rebuilds the coordinate from the stored map point. Setting map point (3,4) and then a
		// floor at level 2 yields Coordinate(3, 4, 2).
		if(this.mapPoint != null && floor != null) {
			this.coordinate = new Coordinate(this.mapPoint.getX(), this.mapPoint.getY(), floor.getLevel());
		}
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMapPoint(MapPoint mapPoint) {
		this.mapPoint = mapPoint;
		// The same derivation from the other side, so the two setters can be called in either
		// order.
		if(mapPoint != null && floor != null) {
			this.coordinate = new Coordinate(this.mapPoint.getX(), this.mapPoint.getY(), floor.getLevel());
		}
	}

	public void setSessions(List<MeasurementSession> sessions) {
		this.sessions = sessions;
	}

	/**
	 * Leaves out fingerprints and cluster, so printing a Fingerprint, which prints its point, does
	 * not recurse.
	 */
	@Override
	public String toString() {
		return "FingerprintPoint [mapPoint=" + mapPoint + ", floor=" + floor + "]";
	}

}
