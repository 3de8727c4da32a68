package com.norlavik.library.callbacks;

import com.norlavik.library.IndoorsException;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;

/**
 * Receives the waypoints of a route from start to end.
 */
public interface RoutingCallback {
    /**
     * Waypoints in order; each coordinate's z is the level of its floor.
     */
    void setRoute(ArrayList<Coordinate> route);

    void onError(IndoorsException exception);
}
