/*
 * Gives integer map coordinates a truncated Euclidean distance and a test for whether two segments
 * cross. The crossing test reduces each pair of segments to the orientation signs of their
 * endpoints against each other's line.
 */
package com.norlavik.routing;

import com.norlavik.model.Edge;
import com.norlavik.model.MapPoint;
import com.norlavik.model.Wall;

/**
 * Some methods allowing for primitive algebra with map coordinates.
 * 
 */
public class GeometryUtils {

    /**
     * Returns the sign of the cross product of p3 against the line from p1 to p2. For collinear
     * points the sign shows where p3 falls along that line: with p1=(0,0) and p2=(4,0), p3=(2,0)
     * or (4,0) gives 0, (6,0) gives 1, and (-1,0) gives -1.
     */
    private static int orientation(double x1, double y1, double x2, double y2, double x3, double y3) {
        double cv = (x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1);
        if (cv == 0) {
            // collinear: decide by the position of the third point along the line
            cv = (x3 - x1) * (x2 - x1) + (y3 - y1) * (y2 - y1);
            if (cv > 0) {
                cv = ((x3 - x2) * (x2 - x1) + (y3 - y2) * (y2 - y1));
                if (cv < 0) {
                    cv = 0;
                }
            }
        }
        return (cv < 0 ? -1 : cv > 0 ? 1 : 0);
    }

    /**
     * The distance is truncated toward zero: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.
     */
    public static int distance(MapPoint mp1, MapPoint mp2) {
        int dx = Math.abs(mp1.getX() - mp2.getX());
        int dy = Math.abs(mp1.getY() - mp2.getY());
        return (int) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
    }

    private static boolean segmentsIntersect(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        //cross product of other endpoints
        int o12 = orientation(x1, y1, x2, y2, x3, y3);
        int o34 = orientation(x3, y3, x4, y4, x1, y1);
        // Each product is at most 0 when the other segment's endpoints straddle or touch the line.
        // Segments that only share an endpoint therefore count as crossing.
        if ((o12 * orientation(x1, y1, x2, y2, x4, y4)) <= 0 && (o34 * orientation(x3, y3, x4, y4, x2, y2)) <= 0) return true;
        return false;
    }

    public static boolean wallCrossesEdge(Wall wall, Edge edge) {
        // Only the first two edge points of the wall and of the edge are used.
        MapPoint wep1 = wall.getEdgePoints().get(0).getMapPoint();
        MapPoint wep2 = wall.getEdgePoints().get(1).getMapPoint();
        MapPoint eep1 = edge.getEdgePoints().get(0).getMapPoint();
        MapPoint eep2 = edge.getEdgePoints().get(1).getMapPoint();
        return segmentsIntersect(wep1.getX(), wep1.getY(), wep2.getX(), wep2.getY(), eep1.getX(), eep1.getY(), eep2.getX(), eep2.getY());
    }
}
