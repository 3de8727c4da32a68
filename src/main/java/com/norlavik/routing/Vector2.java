/*
 * Holds a 2D displacement as doubles and measures its Euclidean length.
 */
package com.norlavik.routing;

import com.norlavik.model.Edge;
import com.norlavik.model.MapPoint;

/**
 * A 2D vector in some unit, which can be informational or, like here,
 * spatial.
 * 
 */
public class Vector2 {

    double dx, dy;

    public Vector2(double x, double y) {
        this.dx = x;
        this.dy = y;
    }

    /**
     * The vector spans the first edge point to the last and ignores any points in between. (0,0)
     * to (3,4) gives a length of 5.0.
     */
    public static Vector2 fromEdge(Edge edge) {
        MapPoint mpStart = edge.getEdgePoints().get(0).getMapPoint();
        MapPoint mpEnd = edge.getEdgePoints().get(edge.getEdgePoints().size() - 1).getMapPoint();
        double dx = mpEnd.getX() - mpStart.getX();
        double dy = mpEnd.getY() - mpStart.getY();
        return new Vector2(dx, dy);
    }

    public double length() {
        return Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public String toString() {
        // Prints, for example, Vector2[3.0,4.0].
        return getClass().getSimpleName() + "[" + dx + "," + dy + "]";
    }
}
