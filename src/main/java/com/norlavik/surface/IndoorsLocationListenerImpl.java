/*
 * Receives building, position, orientation, floor and candidate events from the library and writes
 * them into the shared SurfaceState, then asks the surface to repaint. Multi-field updates lock on
 * the SurfaceState object, which the smoothing thread also locks. When a position update lands on
 * the same floor as a position already shown, two Scrollers animate position and accuracy over
 * 2000 ms on a background thread. Only the thread last stored in smoothingThread keeps running.
 * Zone fencing then selects the first loaded zone that contains the reported coordinate, or clears
 * the selection.
 */
package com.norlavik.surface;

import android.content.Context;
import android.util.Log;
import android.widget.Scroller;

import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationAdapter;
import com.norlavik.library.callbacks.ZoneCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.SurfaceState;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IndoorsLocationListenerImpl listens to location events from the library and
 * updates the surface state accordingly.
 */
public class IndoorsLocationListenerImpl extends IndoorsLocationAdapter {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(IndoorsLocationListenerImpl.class.getSimpleName());

    /**
     * Animates the drawn x/y from the last shown position toward the new coordinate;
     * accuracyScroller animates the accuracy on its X axis only.
     */
    private Scroller scroller;
    private Scroller accuracyScroller;
    private IndoorsSurface surface;
    private SurfaceState surfaceState;
    /**
     * When true, each position update picks selectedZone from the loaded zones.
     */
    private boolean zoneFencingEnabled = true;
    /** The one smoothing thread that may go on; an older one ends when a newer one starts. */
    private volatile Thread smoothingThread;

    public IndoorsLocationListenerImpl(Context context, IndoorsSurface surface, SurfaceState surfaceState) {
        this.surface = surface;
        this.surfaceState = surfaceState;
        // Both Scrollers are built from the application context.
        this.scroller = new Scroller(context.getApplicationContext());
        this.accuracyScroller = new Scroller(context.getApplicationContext());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(IndoorsException e) {
        LOGGER.error("client received error: {}", e.getMessage());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void buildingLoaded(Building building) {
        // Floor selection, route and building change together under the lock, so the smoothing
        // thread and other locked updates never see a new building paired with the old route or
        // floor.
        synchronized (surfaceState) {
            surfaceState.lastFloorLevelSelectedByLibrary = SurfaceState.NO_FLOOR_SELECTED_BY_LIBRARY;
            surfaceState.routingPath = null;
            surfaceState.setBuilding(building);
        }
        surface.updatePainter();

        // Zones are cleared before the fetch; until setZones runs, the empty list makes zone
        // fencing clear selectedZone.
        surfaceState.zones = new ArrayList<Zone>();
        surfaceState.selectedZone = null;
        IndoorsFactory.getInstance().getZones(building, new ZoneCallback() {
            @Override
            public void setZones(ArrayList<Zone> zones) {
                surfaceState.zones = zones;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void positionUpdated(final Coordinate coord, final int accuracy) {

        // Stops any smoothing in progress, so the new animation starts from the position last
        // written to the state. A smoothing thread still running ends once it is not the latest.
        scroller.abortAnimation();
        accuracyScroller.abortAnimation();

        // Integer.MAX_VALUE in x or y means no fix; the Float.MAX_VALUE marker it sets also makes
        // the next valid update skip smoothing.
        synchronized (surfaceState) {
            // no coordinate
            if (coord.x == Integer.MAX_VALUE || coord.y == Integer.MAX_VALUE) {
                surfaceState.userPositionX = Float.MAX_VALUE;
                surfaceState.userPositionY = Float.MAX_VALUE;
            }

            // smoothed
            else if (Float.MAX_VALUE != surfaceState.userPositionX && Float.MAX_VALUE != surfaceState.userPositionY &&
                    coord.z == surfaceState.lastFloorSelectedByPositionUpdated) {

                // This branch animates only when a position is already shown and the floor is
                // unchanged; a floor change or first fix jumps directly.
                surfaceState.userCurrentLocation = coord;

                // Start values are the currently drawn ones, e.g. shown (100, 50) and new (160,
                // 20) give startScroll deltas of 60 and -30 over 2000 ms.
                final int universalUserPositionX = (int) surfaceState.userPositionX;
                final int universalUserPositionY = (int) surfaceState.userPositionY;
                int universalAccuracy = surfaceState.accuracy;

                scroller.startScroll(universalUserPositionX, universalUserPositionY,
                        coord.x - universalUserPositionX, coord.y - universalUserPositionY, 2000);
                accuracyScroller.startScroll(universalAccuracy, 0,
                        accuracy - universalAccuracy, 0, 2000);

                // Stored so the next update can tell whether the floor changed.
                surfaceState.lastFloorSelectedByPositionUpdated = coord.z;

                // Steps every 82 ms, which is about 24 repaints over the 2000 ms animation. The
                // loop ends when the position scroller reports that it has finished, or when a
                // newer update has started its own thread.
                Thread smoother = new Thread() {
                    private static final int SLEEPTIME = 82;

                    @Override
                    public void run() {
                        boolean finished = false;
                        // Both Scrollers are shared, so the loop exits as soon as a newer update
                        // replaces this thread in smoothingThread.
                        while (smoothingThread == this) {
                            synchronized (surfaceState) {
                                // computeScrollOffset returns false once the animation ends or was
                                // aborted by a newer update, which ends the loop.
                                finished = !scroller.computeScrollOffset();
                                accuracyScroller.computeScrollOffset();
                                if (finished) {
                                    Log.d("Surface_" + Thread.currentThread().getName(), "smoothing FINISHED");
                                    break;
                                }
                                surfaceState.userPositionX = scroller.getCurrX();
                                surfaceState.userPositionY = scroller.getCurrY();
                                surfaceState.accuracy = accuracyScroller.getCurrX();
                            }
                            // Surface calls run outside the lock, so the painter can take it
                            // without waiting on this thread.
                            if (surfaceState.lockOnUserPosition) {
                                surface.checkUserPositionVisible();
                            }
                            surface.updatePainter();

                            try {
                                Thread.sleep(SLEEPTIME);
                            } catch (final InterruptedException ie) {
                                // Restores the interrupt status that catching the exception
                                // cleared.
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                };
                // Assigned before start, otherwise the loop condition would fail on its first
                // check and the thread would end at once.
                smoothingThread = smoother;
                smoother.start();
            }

            // not smoothed first pull
            else {
                // Covers the first fix after no position and any floor change: position, floor and
                // accuracy are set directly and painted once.
                Log.d("Surface", "Skipped smoothing on initial value.");
                surfaceState.userCurrentLocation = coord;
                surfaceState.userPositionX = coord.x;
                surfaceState.userPositionY = coord.y;
                surfaceState.lastFloorSelectedByPositionUpdated = coord.z;
                surfaceState.accuracy = accuracy;
                surface.updatePainter();
            }
        }

        if (zoneFencingEnabled) {
            boolean noZoneVisible = true;

            // Zone Fencing
            if (surfaceState.zones != null) {

                // The first zone in list order that contains the position wins, even if later
                // zones overlap it.
                for (final Zone zone : surfaceState.zones) {
                    if (zone.containsPosition(coord)) {
                        surfaceState.selectedZone = zone;
                        noZoneVisible = false;
                        break;
                    }
                }
            }

            if (noZoneVisible) {
                surfaceState.selectedZone = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void orientationUpdated(float degrees) {

        // Written without the lock and without a repaint; the new angle shows on the next paint.
        if (surfaceState.userOrientationDegrees != degrees) {
            surfaceState.userOrientationDegrees = degrees;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changedFloor(final int floorLevel, String floorName) {

        synchronized (surfaceState) {
            // The library's floor is recorded even when no building is loaded yet.
            surfaceState.lastFloorLevelSelectedByLibrary = floorLevel;

            if (surfaceState.building == null) {
                Log.e("", "MyIndoorsListener: lib wants to set floor but no map loaded");  //$NON-NLS-1$
            } else {

                // automatically select the floor reported by the library
                if (surfaceState.autoSelect) {
                    // Only applied when autoSelect is on, so a floor the user picked is otherwise
                    // kept.
                    surfaceState.setFloor(surfaceState.building.getFloorByLevel(floorLevel));
                    surface.updatePainter();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void candidateSpread(final ArrayList<Coordinate> coords) {

        // List equality compares elements with Coordinate.equals, which ignores score, so a list
        // with the same positions but new scores is neither stored nor repainted.
        if (!coords.equals(surfaceState.debugCoordinates)) {
            surfaceState.debugCoordinates = coords;
            surface.updatePainter();
        }
    }

}
