/*
 * Renders an indoor map onto an Android Canvas: a background of cached map tiles, zone outlines, a
 * route, markers, debug overlays and the user's position. Each draw call first takes a snapshot of
 * the shared SurfaceState, and every paint helper reads only that snapshot, so the live state can
 * change while a frame is drawn. Missing tiles are requested from a TileRequester, whose callback
 * stores the finished bitmaps in one of two caches and asks the surface to repaint. While a tile
 * is loading, a cached tile of a larger tile size, cropped and scaled, stands in for it. Map
 * positions in millimetres become screen pixels by dividing by the tile set's mm-per-pixel,
 * multiplying by the zoom factor and adding the map offset.
 */
package com.norlavik.surface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.TileRequester;
import com.norlavik.library.model.TileKey;
import com.norlavik.library.model.Tiles;
import com.norlavik.library.model.Zone;
import com.norlavik.library.util.UnitConverter;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SurfacePainter {

    public static final String PAINTER_THREAD_NAME = "SurfacePainterThread";
    /**
     * Debug text height, converted from 10 dp to pixels once when the class loads; paintDebug also
     * uses it as the line spacing.
     */
    public static final int textSize = (int) UnitConverter.convertDpToPixel(10);
    /**
     * Real-world diameter of the user position graphic; paintUserPosition turns it into a bitmap
     * scale factor, so the graphic grows and shrinks with the map.
     */
    public final int NAVI_POINT_DIAMETER_IN_MM = 500;
    public final int DEBUG_COORD_CIRCLE_DIAMETER_IN_MM = 500;
    private final SurfaceState surfaceState;
    /**
     * Reused for each frame and reset before use, so one frame's transform never carries into the
     * next.
     */
    private final Matrix userPosition = new Matrix();
    private final Paint routingPathPaint = new Paint();
    private final Paint solidRedFill = new Paint();
    private final Paint solidFill = new Paint();
    private final Paint userPositionCircleInline = new Paint();
    private final Paint largeCircleOutline = new Paint();
    private final Paint blackFill = new Paint();
    private final Paint noTilePaint = new Paint();
    private final Paint debugTextPaint = new Paint();
    private final Paint zonePaintInner = new Paint();
    private final Paint zonePaintFrame = new Paint();
    private final Paint zoneNamePaint = new Paint();
    /**
     * Held for the whole of paint, so two draw calls never paint at the same time.
     */
    private final Object paintMutex = new Object();
    public int zoneFramePaintWidthBase;
    public int zoneNamePaintSize;
    private Bitmap navigationArrow;
    private Bitmap navigationPoint;
    /**
     * Holds the tiles that are drawn as they are; lowResBitmaps below holds the coarsest tile set,
     * which serves as the last fallback.
     */
    private LruCache<TileKey, Bitmap> tilesCache;
    /**
     * Created with a quarter of the maximum heap as its limit.
     */
    private LruCache<TileKey, Bitmap> lowResBitmaps = new TileCache((int) (Runtime.getRuntime().maxMemory() / 4));
    /**
     * Snapshot taken at the start of each draw; the paint helpers and the tile callback read this
     * copy, never the live surfaceState.
     */
    private SurfaceState surfaceStatePaintCopy;
    private TileRequester tileRequester;
    private TileRequester.TileRequestCallback mTileRequestListener;
    /**
     * Tiles drawn in the previous frame; used to cancel requests for tiles that have scrolled out
     * of view.
     */
    private TileKey[][] lastVisibleTiles;
    private IndoorsSurface indoorsSurface;
    private ArrayList<Marker> markersArrayList = new ArrayList<Marker>();

    public SurfacePainter(IndoorsSurface indoorsSurface, SurfaceState surfaceState, LruCache<TileKey, Bitmap> tilesCache, SurfacePainterConfiguration configuration) {
        // The tile callback chooses a cache by tile size. Tiles of the map's maximum tile size go
        // to lowResBitmaps, except when the map has only one tile set; then they go to tilesCache
        // like all other tiles. If no snapshot or floor exists yet, the bitmap is dropped, but a
        // repaint is still requested.
        mTileRequestListener = new TileRequester.TileRequestCallback() {

            @Override
            public void tileFinished(TileKey tileKey, Bitmap bitmap) {
                if (surfaceStatePaintCopy != null && surfaceStatePaintCopy.currentFloor != null) {
                    if (tileKey.getTileSize() == surfaceStatePaintCopy.currentFloor.getDefaultMap().getMaxTileSize() &&
                            surfaceStatePaintCopy.currentFloor.getDefaultMap().getTiles().size() != 1) {
                        lowResBitmaps.put(tileKey, bitmap);
                    } else {
                        SurfacePainter.this.tilesCache.put(tileKey, bitmap);
                    }
                }
                SurfacePainter.this.indoorsSurface.updatePainter();
            }

            @Override
            public void onError(IndoorsException e) {
                Log.i("listener error:", e.getMessage());
            }
        };
        this.indoorsSurface = indoorsSurface;
        this.surfaceState = surfaceState;
        this.tilesCache = tilesCache;

        this.navigationArrow = configuration.getNavigationArrow();
        this.navigationPoint = configuration.getNavigationPoint();

        SurfacePainterConfiguration.PaintConfiguration paintConfiguration = configuration.getRoutingPathPaintConfiguration();
        paintConfiguration.applyTo(routingPathPaint);

        paintConfiguration = configuration.getNoTilePaintConfiguration();
        paintConfiguration.applyTo(noTilePaint);

        paintConfiguration = configuration.getSolidRedFillPaintConfiguration();
        paintConfiguration.applyTo(solidRedFill);

        paintConfiguration = configuration.getSolidFillPaintConfiguration();
        paintConfiguration.applyTo(solidFill);

        paintConfiguration = configuration.getUserPositionCircleInlinePaintConfiguration();
        paintConfiguration.applyTo(userPositionCircleInline);

        paintConfiguration = configuration.getLargeCircleOutlinePaintConfiguration();
        paintConfiguration.applyTo(largeCircleOutline);

        paintConfiguration = configuration.getBlackFillPaintConfiguration();
        paintConfiguration.applyTo(blackFill);

        paintConfiguration = configuration.getDebugTextPaintConfiguration();
        paintConfiguration.applyTo(debugTextPaint);

        paintConfiguration = configuration.getZonePaintInnerPaintConfiguration();
        paintConfiguration.applyTo(zonePaintInner);

        paintConfiguration = configuration.getZonePaintFramePaintConfiguration();
        paintConfiguration.applyTo(zonePaintFrame);
        // The frame width and the zone name size are also kept as raw numbers, because paintZone
        // rescales them on each frame to match the zoom.
        zoneFramePaintWidthBase = paintConfiguration.getDimensionPixelSize();

        paintConfiguration = configuration.getZoneNamePaintConfiguration();
        paintConfiguration.applyTo(zoneNamePaint);
        zoneNamePaintSize = paintConfiguration.getDimensionPixelSize();
    }

    public void draw(Canvas c) {
        // The snapshot is taken before the lock. A change to the state after this line only shows
        // in the next frame.
        surfaceStatePaintCopy = surfaceState.getCopy();
        synchronized (paintMutex) {
            if (c == null) {
                Log.e("", "Canvas not ready for painting!");
            } else {
                paint(c);
            }
        }
    }

    /**
     * Layers are painted from back to front, so the user position ends on top of markers, the
     * route and zones. Only the background is painted until both a floor and a tile set are known.
     */
    public void paint(Canvas c) {
        paintBackground(c);
        if (surfaceStatePaintCopy.currentFloor != null && surfaceStatePaintCopy.currentTiles != null) {
            if (surfaceStatePaintCopy.paintAllZones) {
                paintZones(c);
            }
            if (surfaceStatePaintCopy.selectedZone != null) {
                paintZone(c, surfaceStatePaintCopy.selectedZone);
            }
            if (surfaceStatePaintCopy.routingPath != null) {
                paintRoute(c);
            }

            if (surfaceStatePaintCopy.debugEnabled) {
                paintDebug(c);
                // Debug coordinates and the user position only belong to the floor that the
                // library last selected, so they are hidden while the user views another floor.
                if (surfaceStatePaintCopy.lastFloorLevelSelectedByLibrary == surfaceStatePaintCopy.currentFloor.getLevel()) {
                    paintDebugCoordinates(c);
                }
            }
            drawMarker(c);


            // Float.MAX_VALUE in either coordinate means that no position is known yet.
            if (surfaceStatePaintCopy.lastFloorLevelSelectedByLibrary == surfaceStatePaintCopy.currentFloor.getLevel()
                    && surfaceStatePaintCopy.userPositionX != Float.MAX_VALUE
                    && surfaceStatePaintCopy.userPositionY != Float.MAX_VALUE) {
                paintUserPosition(c);
            }

        }
    }

    /**
     * Zone markers are placed at the zone centre reported by the surface, and other markers are
     * placed at their map coordinate. Start markers are centred on the point, while other markers
     * sit with their bottom edge centred on it. The icon is decoded again for every marker on
     * every frame. Any exception stops the remaining markers for that frame, but not the rest of
     * the paint.
     */
    private void drawMarker(Canvas canvas) {
        try {
            for (Marker marker : markersArrayList) {
                if (marker.isZone()) {
                    Point centerPoint = indoorsSurface.middleOfZone(marker.getZone());


                    Bitmap bitmap = BitmapFactory.decodeResource(indoorsSurface.getResources(), marker.iconId);

                    if (marker.isStartPoint()) {
                        canvas.drawBitmap(bitmap, centerPoint.x - bitmap.getWidth() / 2, centerPoint.y - bitmap.getHeight() / 2, null);
                    } else {
                        canvas.drawBitmap(bitmap, centerPoint.x - bitmap.getWidth() / 2, centerPoint.y - bitmap.getHeight(), null);
                    }


                } else {
                    // Same mm-to-pixel mapping as the route: for example, x = 3000 mm, zoom 2 and
                    // 10 mm/px give 600 px right of the map origin.
                    float centerX = surfaceStatePaintCopy.getMapX() + (((marker.coordinate.x * surfaceStatePaintCopy.mapZoomFactor) / (float) surfaceStatePaintCopy.currentTiles.getMmPerPixel()));
                    float centerY = surfaceStatePaintCopy.getMapY() + (((marker.coordinate.y * surfaceStatePaintCopy.mapZoomFactor) / (float) surfaceStatePaintCopy.currentTiles.getMmPerPixel()));
                    Bitmap bitmap = BitmapFactory.decodeResource(indoorsSurface.getResources(), marker.iconId);
                    if (marker.isStartPoint()) {
                        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2, null);
                    } else {
                        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight(), null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void paintDebug(Canvas canvas) {
        TileKey[][] visibleTiles = (surfaceStatePaintCopy.currentTiles != null) ? surfaceStatePaintCopy.getVisibleTiles(0) : null;
        int visibleTileCount = 0;
        if (visibleTiles != null) {
            visibleTileCount = visibleTiles.length * visibleTiles[0].length;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(";x:").append((int) surfaceStatePaintCopy.getMapX());
        sb.append(";y:").append((int) surfaceStatePaintCopy.getMapY());
        sb.append(";map:").append((surfaceStatePaintCopy.building == null) ? "auto" : "" + surfaceStatePaintCopy.building.getId());
        sb.append(";libfloorlvl:").append(surfaceStatePaintCopy.lastFloorLevelSelectedByLibrary);
        canvas.drawText(sb.toString(), 20, surfaceStatePaintCopy.surfaceHeight - 90 - (textSize) * 3, debugTextPaint);
        sb = new StringBuilder();
        sb.append("floorlvl:").append(surfaceStatePaintCopy.currentFloor != null ? surfaceStatePaintCopy.currentFloor.getLevel() : null);
        sb.append(";zLevel:").append(surfaceStatePaintCopy.currentTiles != null ? surfaceStatePaintCopy.currentTiles.getMmPerPixel() : null);
        sb.append(";mm/pxReal:").append(surfaceStatePaintCopy.currentTiles != null ? new DecimalFormat("#.##").format(surfaceStatePaintCopy.currentTiles.getMmPerPixel() / surfaceStatePaintCopy.mapZoomFactor) : null);
        canvas.drawText(sb.toString(), 20, surfaceStatePaintCopy.surfaceHeight - 90 - (textSize) * 2, debugTextPaint);
        sb = new StringBuilder();
        sb.append(";vis-tiles:").append(visibleTileCount);
        sb.append(";zF:").append(new DecimalFormat("#.##").format(surfaceStatePaintCopy.mapZoomFactor));
        sb.append(";autoSelect:").append(surfaceStatePaintCopy.autoSelect);
        sb.append(";ori:").append(new DecimalFormat("#.##").format(surfaceStatePaintCopy.userOrientationDegrees));
        canvas.drawText(sb.toString(), 20, surfaceStatePaintCopy.surfaceHeight - 90 - (textSize), debugTextPaint);
    }

    /**
     * First fills the whole surface with the no-tile paint, so areas without a tile keep that
     * colour. The tile requester is created lazily on the first frame that has a building, which
     * initLowResBitmaps depends on.
     */
    private void paintBackground(Canvas canvas) {
        // paintbackground base color
        canvas.drawRect(0, 0, surfaceStatePaintCopy.surfaceWidth, surfaceStatePaintCopy.surfaceHeight, noTilePaint);
        // paintbackground maps
        if (surfaceStatePaintCopy.building != null) {
            if (tileRequester == null) {
                tileRequester = IndoorsFactory.getInstance().getTileRequester(mTileRequestListener);
            }
            TileKey[][] tilesToDraw = surfaceStatePaintCopy.getVisibleTiles(1);
            if (tilesToDraw == null) {
                return;
            }
            // Any tile from the last frame that is no longer visible has its pending request
            // cancelled. The check compares each old tile with every new tile, so its cost grows
            // with the product of the two grid sizes.
            if (lastVisibleTiles != null) {
                for (int i = 0; i < lastVisibleTiles.length; i++) {
                    for (int j = 0; j < lastVisibleTiles[i].length; j++) {
                        boolean contains = false;
                        cancelBreak:
                        for (int newi = 0; newi < tilesToDraw.length; newi++) {
                            for (int newj = 0; newj < tilesToDraw[newi].length; newj++) {
                                if (tilesToDraw[newi][newj].equals(lastVisibleTiles[i][j])) {
                                    contains = true;
                                    break cancelBreak;
                                }
                            }
                        }
                        if (!contains) {
                            tileRequester.cancelTile(lastVisibleTiles[i][j]);
                        }
                    }
                }
            }
            canvas.save();
            // Scaling around the map origin means that a tile drawn at col*256 + mapX lands at
            // mapX + col*256*zoom. All tile positions below are therefore given at zoom 1.
            canvas.scale(surfaceStatePaintCopy.mapZoomFactor, surfaceStatePaintCopy.mapZoomFactor, surfaceStatePaintCopy.getMapX(), surfaceStatePaintCopy.getMapY());
            for (int i = 0; i < tilesToDraw.length; i++) {
                for (int j = 0; j < tilesToDraw[i].length; j++) {
                    int countToHigherRes = 2;
                    int maxResolution = surfaceStatePaintCopy.currentFloor.getDefaultMap().getMaxTileSize();
                    TileKey currentTileKey = tilesToDraw[i][j];
                    boolean isScaled = false;
                    Bitmap tile = tilesCache.get(currentTileKey);
                    if (tile == null) {
                        // request tile
                        if (lowResBitmaps.get(currentTileKey) == null) {
                            tileRequester.requestTile(currentTileKey);
                        }

                        // Looks for a cached tile of twice, four times and further multiples of
                        // the tile size, up to the maximum, that covers this tile. For example,
                        // row 5, col 3 maps first to row 2, col 1 of the doubled set, and then to
                        // row 1, col 0. countToHigherRes is only doubled after a miss, so on a hit
                        // it still equals the size ratio.
                        for (int tileSize = currentTileKey.getTileSize() * 2; tileSize <= maxResolution; tileSize = tileSize * 2) {
                            Tiles higherResolutionTiles = surfaceStatePaintCopy.currentFloor.getDefaultMap().getFittingResolution(tileSize * surfaceStatePaintCopy.currentFloor.getDefaultMap().getMmPerPixelBase());
                            TileKey nextTry = new TileKey(surfaceStatePaintCopy.building, surfaceStatePaintCopy.currentFloor, higherResolutionTiles,
                                    currentTileKey.getRow() / countToHigherRes, currentTileKey.getCol() / countToHigherRes);
                            tile = tilesCache.get(nextTry);
                            if (tile != null) {
                                // a cached tile of a larger tile size covers this one -> scale tile!
                                isScaled = true;
                                break;
                            }
                            countToHigherRes *= 2;
                        }
                        if (tile == null) {
                            // nothing cached -> fall back to the low resolution tiles
                            Tiles lowResolutionTiles;
                            // A tile that already has the maximum size is its own low-resolution
                            // tile: the ratio becomes 1 and it is drawn unscaled.
                            if (currentTileKey.getTileSize() != maxResolution) {
                                isScaled = true;
                            }
                            // Asking for the set that fits an unlimited mm-per-pixel gives the
                            // coarsest tile set, the one initLowResBitmaps loads; the ratio of
                            // tile sizes then maps this tile to the coarse tile that covers it.
                            lowResolutionTiles = surfaceStatePaintCopy.currentFloor.getDefaultMap().getFittingResolution(Double.MAX_VALUE);
                            countToHigherRes = lowResolutionTiles.getTileSize() / currentTileKey.getTileSize();
                            tile = lowResBitmaps.get(new TileKey(surfaceStatePaintCopy.building, surfaceStatePaintCopy.currentFloor, lowResolutionTiles,
                                    currentTileKey.getRow() / countToHigherRes, currentTileKey.getCol() / countToHigherRes));
                        }
                    }
                    if (tile != null) {
                        if (isScaled) {
                            Rect scale = scaleRect(currentTileKey);
                            // The remainders pick this tile's part of the larger tile. With a
                            // ratio of 2, row 5 and col 3 give part (1, 1), the lower-right
                            // 128×128 square.
                            Rect cutOut = cutOutRect(tile,
                                    currentTileKey.getRow() % countToHigherRes,
                                    currentTileKey.getCol() % countToHigherRes,
                                    countToHigherRes);
                            canvas.drawBitmap(tile, cutOut, scale, null);
                        } else {
                            canvas.drawBitmap(tile,
                                    currentTileKey.getCol() * 256 + surfaceStatePaintCopy.getMapX(),
                                    currentTileKey.getRow() * 256 + surfaceStatePaintCopy.getMapY(), null);
                        }
                        // draw frame around tile
                        if (surfaceStatePaintCopy.debugEnabled) {
                            // The debug frame is drawn at a fixed 256 px size, even for edge tiles
                            // that are smaller.
                            canvas.drawRect(currentTileKey.getCol() * 256 + surfaceStatePaintCopy.getMapX(),
                                    currentTileKey.getRow() * 256 + surfaceStatePaintCopy.getMapY(),
                                    currentTileKey.getCol() * 256 + surfaceStatePaintCopy.getMapX() + 256,
                                    currentTileKey.getRow() * 256 + surfaceStatePaintCopy.getMapY() + 256,
                                    debugTextPaint);
                        }
                    }
                }
            }
            canvas.restore();
            // Saved only after a complete pass; when no visible tiles are returned, the method
            // returns early and the previous list is kept.
            lastVisibleTiles = tilesToDraw;
        }
    }

    private void paintUserPosition(Canvas canvas) {

        // calculate screen coordinate from x/y, remember to translate for surface state UI offset!
        float centerX = (float) ((surfaceStatePaintCopy.userPositionX / (surfaceStatePaintCopy.currentTiles.getMmPerPixel() / surfaceStatePaintCopy.mapZoomFactor)) + surfaceStatePaintCopy.getMapX());
        float centerY = (float) ((surfaceStatePaintCopy.userPositionY / (surfaceStatePaintCopy.currentTiles.getMmPerPixel() / surfaceStatePaintCopy.mapZoomFactor)) + surfaceStatePaintCopy.getMapY());
        // The accuracy circle radius uses the same conversion, so an accuracy of 1000 mm becomes a
        // radius of 200 px at that zoom.
        float radius = (float) ((surfaceStatePaintCopy.accuracy / surfaceStatePaintCopy.currentTiles.getMmPerPixel()) * surfaceStatePaintCopy.mapZoomFactor);

        // scale factor for the position graphic
        float graphicScale = (float) ((NAVI_POINT_DIAMETER_IN_MM / surfaceStatePaintCopy.currentTiles.getMmPerPixel()) * surfaceStatePaintCopy.mapZoomFactor) / navigationPoint.getWidth();
        canvas.drawCircle(centerX, centerY, radius, userPositionCircleInline);
        canvas.drawCircle(centerX, centerY, radius, largeCircleOutline);

        // draw pointer if angles are set and orientation is available
        if (surfaceStatePaintCopy.orientedNaviArrow && surfaceStatePaintCopy.userOrientationDegrees != Float.MAX_VALUE) {

            // The pre-operations act on the bitmap in reverse order: it is first centred on the
            // origin, then rotated, then scaled, and finally moved to the user position, so it
            // turns about its own centre.
            userPosition.reset();
            userPosition.preTranslate(centerX, centerY);
            userPosition.preScale(graphicScale, graphicScale);
            userPosition.preRotate(surfaceStatePaintCopy.userOrientationDegrees);
            userPosition.preTranslate(-navigationArrow.getWidth() / 2, -navigationArrow.getHeight() / 2);
            canvas.drawBitmap(navigationArrow, userPosition, null);

        } else {
            // draw fix user position indicator
            userPosition.reset();
            userPosition.preTranslate(centerX, centerY);
            userPosition.preScale(graphicScale, graphicScale);
            userPosition.preTranslate(-navigationPoint.getWidth() / 2, -navigationPoint.getHeight() / 2);
            canvas.drawBitmap(navigationPoint, userPosition, null);
        }
    }

    /**
     * The debug points are drawn as filled red circles on top of the map, using the same
     * mm-to-pixel conversion as the user position.
     */
    private void paintDebugCoordinates(Canvas canvas) {
        for (Coordinate debugCoordinate : surfaceStatePaintCopy.debugCoordinates) {
            float debugCoordCenterX = (float) ((debugCoordinate.x / surfaceStatePaintCopy.currentTiles.getMmPerPixel()) * surfaceStatePaintCopy.mapZoomFactor + surfaceStatePaintCopy.getMapX());
            float debugCoordCenterY = (float) ((debugCoordinate.y / surfaceStatePaintCopy.currentTiles.getMmPerPixel()) * surfaceStatePaintCopy.mapZoomFactor + surfaceStatePaintCopy.getMapY());
            // The diameter is halved in integer arithmetic before dividing: 500 / 2 = 250 mm,
            // which gives a 50 px radius at 10 mm/px and zoom 2.
            int debugCoordPixelRadius = (int) ((DEBUG_COORD_CIRCLE_DIAMETER_IN_MM / 2 / surfaceStatePaintCopy.currentTiles.getMmPerPixel()) * surfaceStatePaintCopy.mapZoomFactor);
            canvas.drawCircle(debugCoordCenterX, debugCoordCenterY, debugCoordPixelRadius, solidRedFill);
        }
    }

    /**
     * Draws one line per pair of neighbouring points; a route with fewer than two points draws
     * nothing. The z value of each point is compared with the floor level.
     */
    private void paintRoute(Canvas canvas) {
        for (int i = 1; i < surfaceStatePaintCopy.routingPath.size(); i++) {
            // only draw path coordinates on same floor level
            if (surfaceStatePaintCopy.currentFloor.getLevel() == surfaceStatePaintCopy.routingPath.get(i).z
                    && surfaceStatePaintCopy.currentFloor.getLevel() == surfaceStatePaintCopy.routingPath.get(i - 1).z) {
                canvas.drawLine(
                        surfaceStatePaintCopy.getMapX() + ((surfaceStatePaintCopy.routingPath.get(i - 1).x * surfaceStatePaintCopy.mapZoomFactor) / (float) surfaceStatePaintCopy.currentTiles.getMmPerPixel()),
                        surfaceStatePaintCopy.getMapY() + ((surfaceStatePaintCopy.routingPath.get(i - 1).y * surfaceStatePaintCopy.mapZoomFactor) / (float) surfaceStatePaintCopy.currentTiles.getMmPerPixel()),
                        surfaceStatePaintCopy.getMapX() + ((surfaceStatePaintCopy.routingPath.get(i).x * surfaceStatePaintCopy.mapZoomFactor) / (float) surfaceStatePaintCopy.currentTiles.getMmPerPixel()),
                        surfaceStatePaintCopy.getMapY() + ((surfaceStatePaintCopy.routingPath.get(i).y * surfaceStatePaintCopy.mapZoomFactor) / (float) surfaceStatePaintCopy.currentTiles.getMmPerPixel()),
                        routingPathPaint
                );
            }
        }
    }

    private void paintZones(Canvas canvas) {
        for (Zone zone : surfaceStatePaintCopy.zones) {
            paintZone(canvas, zone);
        }
    }

    /**
     * Zones on other floors are skipped. The zone needs at least one point, because the first
     * point is read without a check.
     */
    private void paintZone(Canvas canvas, Zone zone) {
        if (zone.getFloorLevel() == surfaceStatePaintCopy.currentFloor.getLevel()) {
            Path path = new Path();
            List<Coordinate> zonePoints = zone.getZonePoints();

            // start point
            float startX = (float) (zonePoints.get(0).x / (surfaceStatePaintCopy.currentTiles.getMmPerPixel() / surfaceStatePaintCopy.mapZoomFactor)) + surfaceStatePaintCopy.getMapX();
            float startY = (float) (zonePoints.get(0).y / (surfaceStatePaintCopy.currentTiles.getMmPerPixel() / surfaceStatePaintCopy.mapZoomFactor)) + surfaceStatePaintCopy.getMapY();
            // The label position is the mean of the outline's vertices, not the area centroid, so
            // zones with many points on one side pull the label toward that side.
            float centerX = startX;
            float centerY = startY;

            path.moveTo(startX, startY);

            for (int i = 1; i < zonePoints.size(); i++) {
                float pointX = (float) (zonePoints.get(i).x / (surfaceStatePaintCopy.currentTiles.getMmPerPixel() / surfaceStatePaintCopy.mapZoomFactor)) + surfaceStatePaintCopy.getMapX();
                float pointY = (float) (zonePoints.get(i).y / (surfaceStatePaintCopy.currentTiles.getMmPerPixel() / surfaceStatePaintCopy.mapZoomFactor)) + surfaceStatePaintCopy.getMapY();

                path.lineTo(pointX, pointY);

                centerX = centerX + pointX;
                centerY = centerY + pointY;
            }

            // back to start point
            path.close();
            centerX = centerX / zonePoints.size();
            centerY = centerY / zonePoints.size();

            canvas.drawPath(path, zonePaintInner);
            // The frame width and the text size are rescaled from their base values on each call,
            // since these paints are shared by all zones. They therefore grow with zoom, just as
            // the map does.
            this.zonePaintFrame.setStrokeWidth((float) ((zoneFramePaintWidthBase * surfaceStatePaintCopy.mapZoomFactor) / surfaceStatePaintCopy.currentTiles.getMmPerPixel()));
            canvas.drawPath(path, zonePaintFrame);

            Rect bounds = new Rect();
            this.zoneNamePaint.setTextSize((float) ((this.zoneNamePaintSize * surfaceStatePaintCopy.mapZoomFactor) / surfaceStatePaintCopy.currentTiles.getMmPerPixel()));
            this.zoneNamePaint.getTextBounds(zone.getName(), 0, zone.getName().length(), bounds);

            // Subtracting the centre of the text bounds centres the label on the mean point, both
            // horizontally and vertically.
            canvas.drawText(zone.getName(), centerX - bounds.centerX(), centerY - bounds.centerY(), zoneNamePaint);
        }
    }

    /**
     * The map offset must be shifted using the old size before the new size is stored. Half the
     * size change keeps the same map point in the middle: a width going from 1000 to 800 moves
     * mapX left by 100. Zoom limits and position checks run only once a tile set is known.
     */
    public void surfaceChanged(int width, int height) {
        if (surfaceState != null) {
            synchronized (surfaceState) {
                surfaceState.setMapXY(
                        surfaceState.getMapX() - ((surfaceState.surfaceWidth - width) / 2),
                        surfaceState.getMapY() - ((surfaceState.surfaceHeight - height) / 2));
                surfaceState.surfaceWidth = width;
                surfaceState.surfaceHeight = height;
                if (surfaceState.currentTiles != null) {
                    surfaceState.determineZoomCaps();
                    surfaceState.adjustMapPosition();
                }
                surfaceState.setMapOverView(surfaceState.overviewMode);
            }
            indoorsSurface.updatePainter();
        }
    }

    /**
     * Returns the part of a 256 px source tile that matches one of its countToHigherLevel ×
     * countToHigherLevel parts, clipped to the bitmap, because edge tiles can be smaller. For
     * example, a 200 px wide tile with 2 parts and col 1 gives x from 128 to 200.
     */
    private Rect cutOutRect(Bitmap tile, int row, int col, int countToHigherLevel) {
        int size = 256;
        int partSize = size / countToHigherLevel;
        int startX = col * partSize;
        int startY = row * partSize;
        int width = partSize;
        int height = partSize;
        if (startX + width > tile.getWidth()) {
            width = tile.getWidth() - startX;
        }
        if (startY + height > tile.getHeight()) {
            height = tile.getHeight() - startY;
        }
        return new Rect(startX, startY, startX + width, startY + height);
    }

    /**
     * The destination keeps the real size of edge tiles. With a map 600 px wide, column 2 gets
     * min(256, 600 - 512) = 88 px, so the cropped part is not stretched to a full tile.
     */
    private Rect scaleRect(TileKey tileKey) {
        int left = (int) (tileKey.getCol() * 256 + surfaceStatePaintCopy.getMapX());
        int top = (int) (tileKey.getRow() * 256 + surfaceStatePaintCopy.getMapY());
        int right = left + Math.min(256, surfaceStatePaintCopy.currentTiles.getSumPixWidth() - tileKey.getCol() * 256);
        int bottom = top + Math.min(256, surfaceStatePaintCopy.currentTiles.getSumPixHeight() - tileKey.getRow() * 256);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Requests every tile of the coarsest set, one per column i and row j, so that a fallback
     * exists for any area. If the requester has not yet been created by the first background
     * paint, it returns without requesting anything. A map with a single tile set is skipped,
     * because its tiles go straight to tilesCache.
     */
    public void initLowResBitmaps() {
        if (surfaceState.currentFloor.getDefaultMap().getTiles().size() != 1) {
            synchronized (surfaceState) {
                Tiles lowestResolution = surfaceState.currentFloor.getDefaultMap().getFittingResolution(Double.MAX_VALUE);
                for (int i = 0; i < lowestResolution.getCountHorizontalTiles(); i++) {
                    for (int j = 0; j < lowestResolution.getCountVerticalTiles(); j++) {
                        if (tileRequester == null) {
                            return;
                        }
                        tileRequester.requestTile(new TileKey(surfaceState.building, surfaceState.currentFloor, lowestResolution, j, i));
                    }
                }
            }
        }
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show on the next paint.
     */
    public void setMarkersArrayList(ArrayList<Marker> markersArrayList) {
        this.markersArrayList = markersArrayList;
    }

    public ArrayList<Marker> getMarkersArrayList() {
        return markersArrayList;
    }
}
