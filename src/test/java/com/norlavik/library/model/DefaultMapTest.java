package com.norlavik.library.model;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;

import org.junit.Test;

public class DefaultMapTest {
    /** a map of 10 mm/px at tile size 1, with tile sizes 1, 2 and 4 given out of order */
    private static DefaultMap mapWithThreeResolutions() {
        com.norlavik.model.DefaultMap map = new com.norlavik.model.DefaultMap();
        map.setMmPerPixelBase(10.0);
        LinkedHashMap<Integer, com.norlavik.model.Tiles> tiles = new LinkedHashMap<Integer, com.norlavik.model.Tiles>();
        // Tile sizes are inserted out of order, so the lookup cannot rely on the map's order.
        for (int tileSize : new int[] {2, 4, 1}) {
            com.norlavik.model.Tiles t = new com.norlavik.model.Tiles();
            t.setTileSize(tileSize);
            // Millimetres per pixel are 10 × tile size: 10 for size 1, 20 for size 2, 40 for size
            // 4.
            t.setSumPixWidth(1024 / tileSize);
            t.setSumPixHeight(512 / tileSize);
            t.setCountHorizontalTiles(4 / tileSize);
            t.setCountVerticalTiles(Math.max(1, 2 / tileSize));
            tiles.put(tileSize, t);
        }
        map.setTiles(tiles);
        map.updateMaxTileSize();
        return new DefaultMap(map);
    }

    @Test
    public void fittingResolutionIsTheCoarsestAtMostTheAskedMillimetresPerPixel() {
        DefaultMap map = mapWithThreeResolutions();
        // 19.9 is below size 2's 20 mm/px, so only size 1 fits. 20 fits size 2 exactly, and 39 is
        // still below size 4's 40.
        assertEquals(1, map.getFittingResolution(19.9).getTileSize());
        assertEquals(2, map.getFittingResolution(20).getTileSize());
        assertEquals(2, map.getFittingResolution(39).getTileSize());
        assertEquals(4, map.getFittingResolution(Double.MAX_VALUE).getTileSize());
        assertEquals(40.0, map.getFittingResolution(Double.MAX_VALUE).getMmPerPixel(), 0.0);
    }

    @Test
    public void fittingResolutionFinerThanAnyTilesIsTheFinest() {
        DefaultMap map = mapWithThreeResolutions();
        // Nothing is as fine as 0 or 5 mm/px, so the finest tiles are returned.
        assertEquals(1, map.getFittingResolution(0.0).getTileSize());
        assertEquals(1, map.getFittingResolution(5).getTileSize());
    }
}
