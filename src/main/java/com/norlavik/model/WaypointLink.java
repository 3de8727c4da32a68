/*
 * WaypointLink is a weighted edge from one WayPoint to another. Its equals and hashCode depend
 * only on the two endpoints. Two links between the same points are therefore equal even when their
 * cost or id differs, and the link from B to A is distinct from the link from A to B.
 */
package com.norlavik.model;

import java.io.Serializable;

/**
 * link between two way points containing cost value
 */
public class WaypointLink implements Serializable {

	private static final long serialVersionUID = -6744833462118346224L;

	private Long id;
	private WayPoint from;
	private WayPoint to;
	/**
	 * Defaults to 0.0 until setCost is called, and no range check is made.
	 */
	private double cost;

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final WaypointLink other = (WaypointLink) obj;
		if (this.from == null) {
			if (other.from != null) {
				return false;
			}
		} else if (!this.from.equals(other.from)) {
			return false;
		}
		if (this.to == null) {
			if (other.to != null) {
				return false;
			}
		} else if (!this.to.equals(other.to)) {
			return false;
		}
		return true;
	}

	public double getCost() {
		return this.cost;
	}

	public WayPoint getFrom() {
		return this.from;
	}

	public Long getId() {
		return this.id;
	}

	public WayPoint getTo() {
		return this.to;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Relies on WayPoint.hashCode, which uses the floor and the map point. An endpoint should
		// therefore keep its position while this link sits in a hashed set such as WayPoint
		// connections.
		result = prime * result + ((this.from == null) ? 0 : this.from.hashCode());
		result = prime * result + ((this.to == null) ? 0 : this.to.hashCode());
		return result;
	}

	public void setCost(final double cost) {
		this.cost = cost;
	}

	/**
	 * Setting an endpoint here does not register the link in that way point's connections.
	 */
	public void setFrom(final WayPoint from) {
		this.from = from;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setTo(final WayPoint to) {
		this.to = to;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("[from=");
		// Printing the endpoints calls WayPoint.toString, which shows only their connection
		// counts, so the output does not recurse.
		builder.append(this.from);
		builder.append(", to=");
		builder.append(this.to);
		builder.append(", cost=");
		builder.append(this.cost);
		builder.append("]");
		return builder.toString();
	}

}
