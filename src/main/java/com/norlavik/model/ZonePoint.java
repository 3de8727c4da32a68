package com.norlavik.model;

import java.io.Serializable;

/**
 * <p>
 * MapPoint which is part of a {@link Zone}.
 * </p>
 */
public class ZonePoint implements Serializable {

	private static final long serialVersionUID = 385715457879027969L;

	private Long id;
	private MapPoint mapPoint;
	/**
	 * sortOrder is boxed and may be null. Two points with the same map point are equal only when
	 * their sortOrder also matches, both null included.
	 */
	private Integer sortOrder;
	private Zone zone;

	/**
	 * Points are equal by map point and sortOrder only, with the owning zone and id left out. This
	 * avoids recursion back into Zone equality, which compares its points.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Because instanceof is used, subclass instances can be equal to plain ZonePoints.
		if (!(obj instanceof ZonePoint)) {
			return false;
		}
		final ZonePoint other = (ZonePoint) obj;
		if (this.mapPoint == null) {
			if (other.mapPoint != null) {
				return false;
			}
		} else if (!this.mapPoint.equals(other.mapPoint)) {
			return false;
		}
		if (this.sortOrder == null) {
			if (other.sortOrder != null) {
				return false;
			}
		} else if (!this.sortOrder.equals(other.sortOrder)) {
			return false;
		}
		return true;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return this.id;
	}

	/**
	 * @return the mapPoint
	 */
	public MapPoint getMapPoint() {
		return this.mapPoint;
	}

	/**
	 * @return the sortOrder
	 */
	public Integer getSortOrder() {
		return this.sortOrder;
	}

	/**
	 * @return the zone
	 */
	public Zone getZone() {
		return this.zone;
	}

	/**
	 * Hashes the same two fields that equals compares, and never the zone, so Zone hashCode does
	 * not loop back through its points.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.mapPoint == null) ? 0 : this.mapPoint.hashCode());
		result = prime * result + ((this.sortOrder == null) ? 0 : this.sortOrder.hashCode());
		return result;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(final Long id) {
		this.id = id;
	}

	/**
	 * @param mapPoint
	 *            the mapPoint to set
	 */
	public void setMapPoint(final MapPoint mapPoint) {
		this.mapPoint = mapPoint;
	}

	/**
	 * @param sortOrder
	 *            the sortOrder to set
	 */
	public void setSortOrder(final Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * @param zone
	 *            the zone to set
	 */
	public void setZone(final Zone zone) {
		this.zone = zone;
	}
}
