package com.norlavik.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * <p>
 * Zone entity, that is a polygon with a description text on a map. There are
 * different types of zones:
 * </p>
 * <ul>
 * <li><b>Point of Interest</b> - A place with a special meaning or use.</li>
 * <li><b>Dead zone</b> - A zone in which the location cannot be found
 * accurately.</li>
 * <li><b>Inbound area</b> - A zone that is used to restrict the positions that
 * can be calculated</li>
 * </ul>
 */
public class Zone implements Serializable {

	private static final long serialVersionUID = 381863107496551612L;

	private Long id;
	private String name;
	private String description;
	private Floor floor;
	private ZoneType zoneType;
	/**
	 * Order matters here, because both equals and hashCode compare the points position by
	 * position.
	 */
	private List<ZonePoint> zonePoints = new ArrayList<ZonePoint>();
	private Double speed;

	/**
	 * Defines of which type a zone is
	 */
	public enum ZoneType {
		POI, 
		DeadZone, 
		Inbound;
	}

	/**
	 * Compares two lists element by element. If both are exactly the same
	 * instance, they match.
	 * 
	 * @param one
	 *            first list instance
	 * @param two
	 *            second list instance
	 * @return will return true, if the two list contain the same number and
	 *         order of elements
	 */
	public boolean sameElements(final List one, final List two) {
		if (two == one) {
			return true;
		}

		final ListIterator one_it = one.listIterator();
		final ListIterator two_it = two.listIterator();

		while (one_it.hasNext() && two_it.hasNext()) {
			final Object o1 = one_it.next();
			final Object o2 = two_it.next();

			if (!(o1 == null ? o2 == null : o1.equals(o2))) {
				return false;
			}
		}

		// Returns true only if both iterators ran out together, which means the lists have the
		// same length.
		return !(one_it.hasNext() || two_it.hasNext());
	}

	/**
	 * Zones are equal by floor and ordered point list, so name, type, description and speed are
	 * ignored.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Zone)) {
			return false;
		}
		final Zone other = (Zone) obj;
		if (this.floor == null) {
			if (other.floor != null) {
				return false;
			}
		} else if (!this.floor.equals(other.floor)) {
			return false;
		}
		// A zone with points differs from one whose list is null.
		if (this.zonePoints == null) {
			if (other.zonePoints != null) {
				return false;
			}
		} else if (other.zonePoints == null || !this.sameElements(this.zonePoints, other.zonePoints)) {
			return false;
		}
		return true;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @return the floor
	 */
	public Floor getFloor() {
		return this.floor;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return this.id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return the speed
	 */
	public Double getSpeed() {
		return this.speed;
	}

	/**
	 * @return the zonePoints
	 */
	public List<ZonePoint> getZonePoints() {
		return this.zonePoints;
	}

	/**
	 * @return the zoneType
	 */
	public ZoneType getZoneType() {
		return this.zoneType;
	}

	/**
	 * The hash of the point list is order-sensitive, just like sameElements, so it stays
	 * consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.floor == null) ? 0 : this.floor.hashCode());
		result = prime * result + ((this.zonePoints == null) ? 0 : this.zonePoints.hashCode());
		return result;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * @param floor
	 *            the floor to set
	 */
	public void setFloor(final Floor floor) {
		this.floor = floor;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(final Long id) {
		this.id = id;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @param speed
	 *            the speed to set
	 */
	public void setSpeed(final Double speed) {
		this.speed = speed;
	}

	/**
	 * @param zonePoints
	 *            the zonePoints to set
	 */
	public void setZonePoints(final List<ZonePoint> zonePoints) {
		this.zonePoints = zonePoints;
	}

	/**
	 * @param zoneType
	 *            the zoneType to set
	 */
	public void setZoneType(final ZoneType zoneType) {
		this.zoneType = zoneType;
	}
}
