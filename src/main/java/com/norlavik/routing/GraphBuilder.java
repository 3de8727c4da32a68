/*
 * Adds a route's start and goal as new waypoints to an existing waypoint graph and links each one
 * to nearby reachable waypoints. buildGraph makes a fresh builder, and registerFloors keeps the
 * caller's waypoint list and indexes the walls of both floors by level. addEndpoints then adds
 * start before goal, so the goal may link to the start. Each new waypoint gets two-way links to at
 * most 21 same-floor waypoints, nearest first, whose straight segment to it crosses no wall.
 */
package com.norlavik.routing;

import com.norlavik.model.Edge;
import com.norlavik.model.EdgePoint;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.Portal;
import com.norlavik.model.Wall;
import com.norlavik.model.WayPoint;
import com.norlavik.model.WaypointLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphBuilder {

	Map<Integer, Set<Wall>> wallsByLevel;
	Set<Portal> portals;
	List<WayPoint> wayPoints;

	private GraphBuilder() {
		wallsByLevel = new HashMap<Integer, Set<Wall>>();
		portals = new HashSet<Portal>();
		wayPoints = new ArrayList<WayPoint>();
	}

	private WayPoint addWayPoint(MapPoint mapPoint, Floor floor) {
		WayPoint wp = new WayPoint();
		wp.setFloor(floor);
		wp.setMapPoint(mapPoint);
		// Inserting at the front matters. The stable sort below keeps the new waypoint ahead of
		// any others at distance 0, so it lands at index 0, which connectNearby skips.
		wayPoints.add(0, wp);
		List<WayPoint> sorted = new ArrayList<WayPoint>(wayPoints);
		Collections.sort(sorted, new DistanceComparator(wp));
		connectNearby(wp, sorted);
		return wp;
	}

	private void registerFloors(Floor floor1, Floor floor2,
			List<WayPoint> wps) {
		// The list is kept, not copied, so the waypoints added later also appear in the caller's
		// list.
		wayPoints = wps;

		Set<Wall> wallSet1 = new HashSet<Wall>();
		wallsByLevel.put(floor1.getLevel(), wallSet1);
		wallSet1.addAll(floor1.getWalls());

		if (!floor1.equals(floor2)) {
			Set<Wall> wallSet2 = new HashSet<Wall>();
			wallsByLevel.put(floor2.getLevel(), wallSet2);
			wallSet2.addAll(floor2.getWalls());
		}
	}

	private void linkWayPoints(WayPoint wp1, WayPoint wp2, Edge edge) {
		// Both directions get the same cost, the untruncated Euclidean length of the edge.
		double length = Vector2.fromEdge(edge).length();

		WaypointLink connection1 = new WaypointLink();
		connection1.setFrom(wp1);
		connection1.setTo(wp2);
		connection1.setCost(length);
		wp1.addConnection(connection1);

		WaypointLink connection2 = new WaypointLink();
		connection2.setFrom(wp2);
		connection2.setTo(wp1);
		connection2.setCost(length);
		wp2.addConnection(connection2);
	}

	private void connectNearby(WayPoint wp, List<WayPoint> neighbours) {
		int connectionCount = 0;
		Edge edge;
		// The loop starts at 1 because index 0 holds wp itself after the sort in addWayPoint.
		for (int i = 1; i < neighbours.size(); i++) {
			WayPoint neighbour = neighbours.get(i);

			if (!onSameFloor(wp, neighbour))
				continue;

			if (!wp.equals(neighbour)) {
				// A temporary two-point Wall serves only as the candidate segment for the crossing
				// test and is never put into wallsByLevel.
				edge = new Wall();
				edge.setFloor(wp.getFloor());

				EdgePoint edgePoint1 = new EdgePoint();
				edgePoint1.setEdge(edge);
				edgePoint1.setMapPoint(wp.getMapPoint());
				edge.getEdgePoints().add(edgePoint1);

				EdgePoint edgePoint2 = new EdgePoint();
				edgePoint2.setEdge(edge);
				edgePoint2.setMapPoint(neighbour.getMapPoint());
				edge.getEdgePoints().add(edgePoint2);

				if (!crossesWall(edge)) {
					linkWayPoints(wp, neighbour, edge);
					connectionCount++;
				}
			}

			// This is checked after each neighbour, so the loop stops as soon as 21 links exist.
			if (connectionCount > 20)
				break;
		}
	}

	private boolean crossesWall(Edge edge) {
		Wall wall;
		int level = edge.getFloor().getLevel();
		// The edge's level must have been registered by registerFloors; otherwise get returns
		// null.
		Iterator<Wall> iterator = wallsByLevel.get(level).iterator();
		boolean crossing = false;
		while (iterator.hasNext()) {
			wall = iterator.next();
			// Walls that share an endpoint with the edge are skipped, because the crossing test
			// counts touching endpoints as a crossing.
			if (hasDistinctEndpoints(edge, wall)) {
				if (GeometryUtils.wallCrossesEdge(wall, edge)) {
					crossing = true;
					break;
				}
			}
		}
		return crossing;
	}

	/**
	 * Returns true only when all four end points differ under MapPoint's equals and hashCode. For
	 * example, edge A–B and wall B–C give three points and false.
	 */
	private static boolean hasDistinctEndpoints(Edge edge1, Edge edge2) {
		Set<MapPoint> set = new HashSet<MapPoint>();
		set.add(edge1.getEdgePoints().get(0).getMapPoint());
		set.add(edge1.getEdgePoints().get(edge1.getEdgePoints().size() - 1)
				.getMapPoint());
		set.add(edge2.getEdgePoints().get(0).getMapPoint());
		set.add(edge2.getEdgePoints().get(edge2.getEdgePoints().size() - 1)
				.getMapPoint());
		return set.size() == 4;
	}

	private boolean onSameFloor(WayPoint wp1, WayPoint wp2) {
		return wp1.getFloor().equals(wp2.getFloor());
	}

	private WayPoint[] addEndpoints(MapPoint point1, Floor floor1,
			MapPoint point2, Floor floor2) {
		WayPoint[] result = new WayPoint[2];
		result[0] = addWayPoint(point1, floor1);
		result[1] = addWayPoint(point2, floor2);
		return result;
	}

	public static WayPoint[] buildGraph(List<WayPoint> wayPoints, MapPoint mp1,
			Floor f1, MapPoint mp2, Floor f2) {
		GraphBuilder builder = new GraphBuilder();
		builder.registerFloors(f1, f2, wayPoints);
		return builder.addEndpoints(mp1, f1, mp2, f2);
	}
}
