/*
 * WayPoint is a graph node at a map point on a floor, and it holds a set of WaypointLink
 * connections. Its equals and hashCode use only the floor and the map point, so the id and the
 * connections never affect equality.
 */
package com.norlavik.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * WayPoint of a building's graph
 */
public class WayPoint implements Serializable {

	private static final long serialVersionUID = 2083241530579582791L;

	private Long id;
	private MapPoint mapPoint;
	private Floor floor;

	/**
	 * Because this is a HashSet, adding a link equal to one already present, meaning one with the
	 * same from and to way points, leaves the set unchanged.
	 */
	private Set<WaypointLink> connections = new HashSet<WaypointLink>();

	/**
	 * Adds the link to whatever set is current, including a set passed to setConnections. If that
	 * set is null, this call throws NullPointerException.
	 */
	public void addConnection(final WaypointLink link) {
		this.connections.add(link);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing exact classes means an instance of a subclass never equals a WayPoint.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final WayPoint other = (WayPoint) obj;
		if (this.floor == null) {
			if (other.floor != null) {
				return false;
			}
		} else if (!this.floor.equals(other.floor)) {
			return false;
		}
		if (this.mapPoint == null) {
			if (other.mapPoint != null) {
				return false;
			}
		} else if (!this.mapPoint.equals(other.mapPoint)) {
			return false;
		}
		return true;
	}

	/**
	 * treat them as unmodifiable
	 */
	public Set<WaypointLink> getConnections() {
		// Returns the backing set itself, not a copy. The Javadoc asks callers not to modify it.
		return this.connections;
	}

	public Floor getFloor() {
		return this.floor;
	}

	public Long getId() {
		return this.id;
	}

	public MapPoint getMapPoint() {
		return this.mapPoint;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.floor == null) ? 0 : this.floor.hashCode());
		result = prime * result + ((this.mapPoint == null) ? 0 : this.mapPoint.hashCode());
		return result;
	}

	public void setConnections(final Set<WaypointLink> connections) {
		this.connections = connections;
	}

	public void setFloor(final Floor floor) {
		this.floor = floor;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setMapPoint(final MapPoint mapPoint) {
		this.mapPoint = mapPoint;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("[point=");
		builder.append(this.mapPoint);
		builder.append(", floor=");
		builder.append(this.floor);
		builder.append(", cons=");
		// Only the count is printed. Printing the links would call WaypointLink.toString, which
		// prints both way points again.
		builder.append(this.connections.size());
		builder.append("]");
		return builder.toString();
	}

}
