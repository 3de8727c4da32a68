/*
 * Computes a route between two map points on given floors as a Callable. It first merges the
 * stored way points, start and end into one graph. It then runs a shortest-path search from the
 * graph's start node to its end node and logs how long each stage took at debug level.
 */
package com.norlavik.pathfinding;

import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.WayPoint;
import com.norlavik.routing.GraphBuilder;
import com.norlavik.routing.ShortestPathFinder;

import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathfindingTask implements Callable<List<WayPoint>> {

    private static final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

    private MapPoint start;
    private MapPoint end;
    private Floor startFloor;
    private Floor endFloor;
    private List<WayPoint> wayPoints;

    public PathfindingTask(List<WayPoint> waypoints, MapPoint start, MapPoint end, Floor startFloor, Floor endFloor) {
        this.wayPoints = waypoints;
        this.start = start;
        this.end = end;
        this.startFloor = startFloor;
        this.endFloor = endFloor;
    }

    public List<WayPoint> findPath() {
        double tGraph = System.currentTimeMillis();
        // The search below reads index 0 of the returned array as the start node and index 1 as
        // the end node.
        WayPoint[] integrated = GraphBuilder.buildGraph(wayPoints, start, startFloor, end, endFloor);
        // Elapsed milliseconds are divided by 1000.0 to log seconds, so 250 ms logs 0.25.
        logger.debug("integrate points to graph took: " + (System.currentTimeMillis() - tGraph) / 1000.0);
        tGraph = System.currentTimeMillis();
        List<WayPoint> result = new ShortestPathFinder().findPath(integrated[0], integrated[1]);
        logger.debug("pathfinder took: " + (System.currentTimeMillis() - tGraph) / 1000.0 + "s");
        return result;
    }

    @Override
    public List<WayPoint> call() {
        return findPath();
    }
}
