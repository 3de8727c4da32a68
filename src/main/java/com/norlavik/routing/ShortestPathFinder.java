/*
 * Finds a least-cost path between two waypoints with an A* search over WaypointLink costs. The
 * search is guided by the truncated straight-line distance to the goal. paths, costs and
 * estimatedCosts hold only open waypoints, and settle moves a waypoint out of them into settled.
 * findPath repeatedly takes the open waypoint with the lowest estimate and returns its path if it
 * is the goal; otherwise it relaxes that waypoint's links and settles it. All state is cleared at
 * the start of each call.
 */
package com.norlavik.routing;

import com.norlavik.model.WayPoint;
import com.norlavik.model.WaypointLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ShortestPathFinder {

	Map<WayPoint, List<WayPoint>> paths;
	Map<WayPoint, Double> costs;
	Map<WayPoint, Double> estimatedCosts;
	Set<WayPoint> settled;
	WayPoint start;
	WayPoint goal;

	public ShortestPathFinder() {
		paths = new HashMap<WayPoint, List<WayPoint>>();
		costs = new HashMap<WayPoint, Double>();
		estimatedCosts = new HashMap<WayPoint, Double>();
		settled = new HashSet<WayPoint>();
	}

	private void reset() {
		estimatedCosts.clear();
		costs.clear();
		paths.clear();
		settled.clear();
	}

	/*
	 * Also called "edge relaxation".
	 */
	private void relax(WayPoint wp) {
		// costs always holds wp here, because findPath relaxes only a waypoint taken from the open
		// maps. Each neighbour gets its own copy of the path. For example, cost 3 to wp, a link of
		// cost 2 and a goal 4 away give the neighbour cost 5 and estimate 9.
		double costToWP = costs.get(wp);
		Iterator<WaypointLink> iterator = wp.getConnections().iterator();
		
		WaypointLink link;
		WayPoint neighbour;
		double cost;
		while (iterator.hasNext()) {
			link = iterator.next();
			neighbour = link.getTo();
			if (settled.contains(neighbour))
				continue;

			// we seek the minimal cost to the neighbour
			cost = costToWP + link.getCost();
			if (!costs.containsKey(neighbour) || cost < costs.get(neighbour)) {
				// we also seek the minimal estimated cost to the neighbour
				double estimate = cost
						+ GeometryUtils.distance(neighbour.getMapPoint(),
								goal.getMapPoint());
				List<WayPoint> path = new ArrayList<WayPoint>(paths.get(wp));
				path.add(neighbour);
				record(neighbour, path, cost, estimate);
			}
		}
	}

	private void record(WayPoint wp, List<WayPoint> path, double cost,
			double estimatedCost) {
		paths.put(wp, path);
		costs.put(wp, cost);
		estimatedCosts.put(wp, estimatedCost);
	}

	/*
	 * @precondition: not empty
	 */
	private WayPoint cheapestOpen() {
		// This is a linear scan. On equal estimates the strict comparison keeps the first entry
		// met in HashMap order.
		WayPoint wp = null;
		double cost = 0d;
		Entry<WayPoint, Double> entry;
		for (Iterator<Entry<WayPoint, Double>> i = estimatedCosts.entrySet()
				.iterator(); i.hasNext();) {
			entry = i.next();
			if (wp == null || cost > entry.getValue()) {
				wp = entry.getKey();
				cost = entry.getValue();
			}
		}
		return wp;
	}

	private void settle(WayPoint wp) {
		paths.remove(wp);
		costs.remove(wp);
		estimatedCosts.remove(wp);
		settled.add(wp);
	}

	public List<WayPoint> findPath(WayPoint wp1, WayPoint wp2) {
		reset();
		start = wp1;
		goal = wp2;
		List<WayPoint> initialPath = new LinkedList<WayPoint>();
		initialPath.add(start);
		record(start, initialPath, 0d, 0d);

		WayPoint nextToSettle;
		while (true) {
			nextToSettle = cheapestOpen();
			// When start equals goal, the one-element path is returned at once.
			if (nextToSettle.equals(goal)) {
				return paths.get(goal);
			} else {
				relax(nextToSettle);
				settle(nextToSettle);
			}
			// An empty open set means the goal cannot be reached from start, and it also keeps
			// cheapestOpen from running on an empty map.
			if (paths.isEmpty())
				break;
		}

		return Collections.emptyList();
	}
}
