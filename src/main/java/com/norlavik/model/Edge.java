/*
 * Abstract base for a path on a floor, made of ordered edge points. Two edges are equal when their
 * floor fields match and their point lists match element by element in order; id is ignored.
 * hashCode uses the list's own hashCode, which agrees with that element-wise comparison for
 * standard lists.
 */
package com.norlavik.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class Edge implements Serializable {

	private static final long serialVersionUID = 4870316286899656203L;
	private Long id;
	private List<EdgePoint> edgePoints = new ArrayList<EdgePoint>();
	private Floor floor;

	/**
	 * Walks both lists in step and compares elements with EdgePoint.equals, counting two nulls as
	 * equal. It returns false at the first mismatch or when either list has elements left over, so
	 * [p1,p2] against [p1] fails on the leftover p2. It reads nothing from this.
	 */
	public boolean edgePointsEqual(List<EdgePoint> list, Object o) {
		if (o == list)
			return true;
		if (!(o instanceof List))
			return false;
		ListIterator<EdgePoint> e1 = list.listIterator();
		ListIterator<?> e2 = ((List<?>) o).listIterator();
		while (e1.hasNext() && e2.hasNext()) {
			EdgePoint o1 = e1.next();
			Object o2 = e2.next();
			if (!(o1 == null ? o2 == null : o1.equals(o2)))
				return false;
		}
		return !(e1.hasNext() || e2.hasNext());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Edge))
			return false;
		Edge other = (Edge) obj;
		if (edgePoints == null) {
			if (other.edgePoints != null)
				return false;
		} else if (!edgePointsEqual(edgePoints, other.edgePoints))
			return false;
		if (floor == null) {
			if (other.floor != null)
				return false;
		} else if (!floor.equals(other.floor))
			return false;
		return true;
	}

	public List<EdgePoint> getEdgePoints() {
		return edgePoints;
	}

	public Floor getFloor() {
		return floor;
	}

	public Long getId() {
		return id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((edgePoints == null) ? 0 : edgePoints.hashCode());
		result = prime * result + ((floor == null) ? 0 : floor.hashCode());
		return result;
	}

	public void setEdgePoints(List<EdgePoint> edgePoints) {
		this.edgePoints = edgePoints;
	}

	public void setFloor(Floor floor) {
		this.floor = floor;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "Edge [edgePoints=" + edgePoints + ", floor=" + floor + "]";
	}

}
