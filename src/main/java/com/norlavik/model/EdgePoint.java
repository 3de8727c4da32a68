/*
 * One point of an Edge: a map point, its position in the edge's sequence, and a back-reference to
 * the owning edge. Equality and hashing use the map point and sort order but not id or edge.
 * Comparing edges, which compares their points, therefore does not loop back through the edge
 * reference.
 */
package com.norlavik.model;

public class EdgePoint {

	private Long id;
	/**
	 * sortOrder takes part in equality, so the same map point at two positions counts as two
	 * different edge points.
	 */
	private Integer sortOrder;
	private MapPoint mapPoint;
	private Edge edge;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof EdgePoint))
			return false;
		EdgePoint other = (EdgePoint) obj;
		if (mapPoint == null) {
			if (other.mapPoint != null)
				return false;
		} else if (!mapPoint.equals(other.mapPoint))
			return false;
		if (sortOrder == null) {
			if (other.sortOrder != null)
				return false;
		} else if (!sortOrder.equals(other.sortOrder))
			return false;
		return true;
	}

	public Edge getEdge() {
		return edge;
	}

	public Long getId() {
		return id;
	}

	public MapPoint getMapPoint() {
		return mapPoint;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mapPoint == null) ? 0 : mapPoint.hashCode());
		result = prime * result
				+ ((sortOrder == null) ? 0 : sortOrder.hashCode());
		return result;
	}

	public void setEdge(Edge edge) {
		this.edge = edge;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMapPoint(MapPoint mapPoint) {
		this.mapPoint = mapPoint;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Prints the map point as x;y. It calls getX on mapPoint directly, so a map point must be set.
	 */
	@Override
	public String toString() {
		return "EdgePoint [sortOrder=" + sortOrder + ", mapPoint="
				+ mapPoint.getX() + ";" + mapPoint.getY() + "]";
	}
}
