package com.norlavik.pathfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlavik.model.EdgePoint;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.Wall;
import com.norlavik.model.WayPoint;
import com.norlavik.model.WaypointLink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Routing as the Worker runs it: the map's waypoint graph, start and end points with their floors,
 * one PathfindingTask called for the route.
 */
public class PathfindingTaskTest {

	private static Floor floor(long id, int level, Wall... walls) {
		Floor floor = new Floor();
		floor.setId(id);
		floor.setLevel(level);
		floor.setWalls(new ArrayList<Wall>(Arrays.asList(walls)));
		return floor;
	}

	private static Wall wall(int x1, int y1, int x2, int y2) {
		Wall wall = new Wall();
		for (MapPoint mapPoint : new MapPoint[] { new MapPoint(x1, y1), new MapPoint(x2, y2) }) {
			EdgePoint edgePoint = new EdgePoint();
			edgePoint.setEdge(wall);
			// The sort order is the point's index within the wall: 0, then 1.
			edgePoint.setSortOrder(wall.getEdgePoints().size());
			edgePoint.setMapPoint(mapPoint);
			wall.getEdgePoints().add(edgePoint);
		}
		return wall;
	}

	private static WayPoint wayPoint(int x, int y, Floor floor) {
		WayPoint wayPoint = new WayPoint();
		wayPoint.setMapPoint(new MapPoint(x, y));
		wayPoint.setFloor(floor);
		return wayPoint;
	}

	/** Links both ways, as the map database holds one row per direction. */
	private static void link(WayPoint a, WayPoint b, double cost) {
		// One link per direction, each added to its own from-waypoint.
		for (WayPoint[] ends : new WayPoint[][] { { a, b }, { b, a } }) {
			WaypointLink waypointLink = new WaypointLink();
			waypointLink.setFrom(ends[0]);
			waypointLink.setTo(ends[1]);
			waypointLink.setCost(cost);
			ends[0].addConnection(waypointLink);
		}
	}

	private static List<WayPoint> route(List<WayPoint> graph, int x1, int y1, Floor f1, int x2, int y2, Floor f2) {
		// Start and end are given as map points with floors, not waypoints. The path has to begin
		// and end at waypoints on them.
		return new PathfindingTask(graph, new MapPoint(x1, y1), new MapPoint(x2, y2), f1, f2).call();
	}

	@Test
	public void pathGoesAroundAWallAndEndsAtBothPoints() {
		// The wall on x 50 from y 0 to 100 blocks the straight way at y 50. (50, 150) passes its
		// end, while (50, -300) is a longer way round.
		Floor ground = floor(1, 0, wall(50, 0, 50, 100));
		WayPoint pastTheWallsEnd = wayPoint(50, 150, ground);
		List<WayPoint> graph = new ArrayList<WayPoint>(Arrays.asList(pastTheWallsEnd, wayPoint(50, -300, ground)));

		List<WayPoint> path = route(graph, 0, 50, ground, 100, 50, ground);

		assertEquals(Arrays.asList(wayPoint(0, 50, ground), pastTheWallsEnd, wayPoint(100, 50, ground)), path);
	}

	@Test
	public void floorChangesOnlyWhereTheGraphLinksTheFloors() {
		Floor ground = floor(1, 0);
		Floor upper = floor(2, 1);
		WayPoint stairsBelow = wayPoint(300, 0, ground);
		WayPoint stairsAbove = wayPoint(300, 0, upper);
		link(stairsBelow, stairsAbove, 50);
		// Same spot on both floors, nearer to both ends, but not linked across.
		List<WayPoint> graph = new ArrayList<WayPoint>(Arrays.asList(
				wayPoint(0, 20, ground), wayPoint(0, 20, upper), stairsBelow, stairsAbove));

		// The end is on the upper floor, straight above near the start, so a floor change is
		// needed.
		List<WayPoint> path = route(graph, 0, 0, ground, 0, 10, upper);

		assertEquals(wayPoint(0, 0, ground), path.get(0));
		assertEquals(wayPoint(0, 10, upper), path.get(path.size() - 1));
		int floorChanges = 0;
		for (int i = 1; i < path.size(); i++) {
			if (!path.get(i - 1).getFloor().equals(path.get(i).getFloor())) {
				floorChanges++;
				assertEquals(stairsBelow, path.get(i - 1));
				assertEquals(stairsAbove, path.get(i));
			}
		}
		assertEquals(1, floorChanges);
	}

	@Test
	public void noPathGivesAnEmptyResult() {
		// Walled off on one floor, and two floors the graph never links.
		Floor walled = floor(1, 0, wall(50, -1000, 50, 1000));
		assertTrue(route(new ArrayList<WayPoint>(), 0, 0, walled, 100, 0, walled).isEmpty());

		Floor ground = floor(2, 0);
		Floor upper = floor(3, 1);
		// The same spot on both floors without a link between them gives no route.
		List<WayPoint> graph = new ArrayList<WayPoint>(Arrays.asList(wayPoint(10, 10, ground), wayPoint(10, 10, upper)));
		assertTrue(route(graph, 0, 0, ground, 0, 0, upper).isEmpty());
	}
}
