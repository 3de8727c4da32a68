/*
 * Orders waypoints by their straight-line distance from one fixed origin waypoint, nearest first.
 */
package com.norlavik.routing;

import com.norlavik.model.WayPoint;

import java.util.Comparator;

public class DistanceComparator implements Comparator {

	private final WayPoint from;

	public DistanceComparator(WayPoint from) {
		super();
		this.from = from;
	}

	public int compareDistance(WayPoint wp1, WayPoint wp2) {
		int distance1 = GeometryUtils.distance(from.getMapPoint(),
				wp1.getMapPoint());
		int distance2 = GeometryUtils.distance(from.getMapPoint(),
				wp2.getMapPoint());
		// Both distances are truncated to whole numbers, so points 1.2 and 1.9 away both count as
		// 1 and tie.
		return distance1 - distance2;
	}

	@Override
	public int compare(Object o1, Object o2) {
		WayPoint wp1 = (WayPoint) o1;
		WayPoint wp2 = (WayPoint) o2;
		return compareDistance(wp1, wp2);
	}
}
