package com.norlavik.library.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.ZonePoint;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ZoneTest {
    /** an L-shaped zone on level 1: the square 0..100 without its corner 50..100 × 50..100 */
    private static Zone lShapedZoneOnLevelOne() {
        Floor floor = new Floor();
        floor.setId(7);
        floor.setLevel(1);
        com.norlavik.model.Zone zone = new com.norlavik.model.Zone();
        zone.setName("stand");
        zone.setFloor(floor);
        // The corners go around the outline in order. Their index becomes the sort order, which
        // fixes the polygon's edge order.
        int[][] corners = {{0, 0}, {100, 0}, {100, 50}, {50, 50}, {50, 100}, {0, 100}};
        List<ZonePoint> points = new ArrayList<ZonePoint>();
        for (int i = 0; i < corners.length; i++) {
            ZonePoint point = new ZonePoint();
            point.setMapPoint(new MapPoint(corners[i][0], corners[i][1]));
            point.setSortOrder(i);
            points.add(point);
        }
        zone.setZonePoints(points);
        return new Zone(zone);
    }

    @Test
    public void containsOnlyPositionsInsideThePolygon() {
        Zone zone = lShapedZoneOnLevelOne();
        // (25, 75) is in the upright arm and (75, 25) in the lower arm. (75, 75) is in the cut-out
        // corner.
        assertTrue(zone.containsPosition(new Coordinate(25, 75, 1)));
        assertTrue(zone.containsPosition(new Coordinate(75, 25, 1)));
        assertFalse(zone.containsPosition(new Coordinate(75, 75, 1)));
        assertFalse(zone.containsPosition(new Coordinate(150, 25, 1)));
        // Extreme coordinates must still come out as outside.
        assertFalse(zone.containsPosition(new Coordinate(Integer.MAX_VALUE, Integer.MAX_VALUE, 1)));
    }

    @Test
    public void containsNoPositionOnAnotherFloor() {
        // This x and y is inside the outline; only the level differs from the zone's floor.
        assertFalse(lShapedZoneOnLevelOne().containsPosition(new Coordinate(25, 75, 0)));
    }
}
