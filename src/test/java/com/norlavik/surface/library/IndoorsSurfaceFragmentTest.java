package com.norlavik.surface.library;

import static com.pelnolia.inmaps.AppScreens.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.LibraryHost;
import com.norlavik.locating.LiveInfoSnapshot;
import com.norlavik.model.FeatureEnum;
import com.norlavik.server.rest.RestServer;
import com.norlavik.service.LocationNotifier;
import com.norlavik.service.Worker;
import com.norlavik.shared.Coordinate;
import com.norlavik.shared.FPoint;
import com.norlavik.surface.IndoorsLocationListenerImpl;
import com.norlavik.surface.IndoorsSurface;
import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.SplashActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job A15, the indoor map screen: with the app's key the licence is refused; behind the check the
 * asset building is shown with its tiles, zoom, the user's position, the route set through the
 * dialog and an exhibitor's stand pinned.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndoorsSurfaceFragmentTest {

    /** The key the app's screens hand to the library. */
    private static final String APP_KEY = "YOUR_INDOORS_API_KEY";
    /**
     * Opaque white as Bitmap.getPixel returns it in ARGB_8888; the map counts as drawn once fewer
     * than half the surface's pixels are this colour.
     */
    private static final int WHITE = 0xffffffff;

    private LibraryHost host;

    @Before
    public void setUp() throws Exception {
        // Each test gets a host of its own, and tearDown destroys it even when the test fails.
        host = new LibraryHost();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    @Test
    public void mappaEndsInTheLicenseErrorShownToTheUser() throws Exception {
        RestServer server = new RestServer(host.app.getFilesDir());
        // The library's requests go to this local server, and no licence is stored in this test,
        // so the check ends in AUTH_LICENSE_NOTEXISTING.
        host.pointRestAt(server.getUri());
        try {
            FragmentChangeActivity activity = openFromHome(R.id.txt_mappa);
            final IndoorsSurfaceFragment fragment = activity.getIndoorsSurfaceFragment();
            assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
            // The error reaches the user later, as a toast, so the test waits for it instead of
            // reading it at once.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null;
                }
            });

            assertEquals("An unknown error occured! Please check the log for more information.",
                    ShadowToast.getTextOfLatestToast());
            // lastError is read through reflection whatever its access; get(null) works only
            // because the field is static.
            Field lastError = IndoorsFactory.class.getDeclaredField("lastError");
            lastError.setAccessible(true);
            assertEquals(ErrorCode.AUTH_LICENSE_NOTEXISTING, ((IndoorsException) lastError.get(null)).getErrorCode());
            assertNull(fragment.getBuilding());
        } finally {
            server.stop();
        }
    }

    @Test
    public void mapShowsTheTilesTheMovingPositionAndTheRouteSetThroughTheDialog() throws Exception {
        // The Routing feature is granted because this test sets a route through the dialog.
        host.storeLicense(APP_KEY, FeatureEnum.Routing);
        FragmentChangeActivity activity = openFromHome(R.id.txt_mappa);
        final IndoorsSurfaceFragment fragment = activity.getIndoorsSurfaceFragment();
        final IndoorsSurface surface = fragment.getIndoorsSurface();
        final SurfaceState state = fragment.getSurfaceState();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The product is rounded down by integer division; for a 480 x 800 surface, fewer
                // than 192000 white pixels.
                return countPixels(screenshot(surface), WHITE) < surface.getWidth() * surface.getHeight() / 2;
            }
        });
        assertEquals("Padiglione 8", fragment.getBuilding().getName());
        assertEquals(0, fragment.getCurrentFloor().getLevel());

        // Zoom in is expected to double the factor and zoom out to bring it back (for example 1.0,
        // then 2.0, then 1.0); floats are compared within 0.01.
        final float zoom = state.mapZoomFactor;
        ViewGroup mapParent = (ViewGroup) activity.findViewById(R.id.relative_map_parent);
        mapParent.findViewById(R.id.btn_zoomin).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Math.abs(state.mapZoomFactor - 2 * zoom) < 0.01;
            }
        });
        mapParent.findViewById(R.id.btn_zoomout).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Math.abs(state.mapZoomFactor - zoom) < 0.01;
            }
        });

        // Positions as the locating engine hands them on, as often as it finds them.
        LocationNotifier.positionIntervalMs = 0;
        // The colour of the position's marker at (25, 25) of its bitmap; the drawn position must
        // show exactly this colour at its point.
        int dot = DefaultSurfacePainterConfiguration.getConfiguration().getNavigationPoint().getPixel(25, 25);
        // Taken before locating, so the accuracy circle's pixel can be compared with the map
        // alone.
        Bitmap unlocated = screenshot(surface);
        locate(state, new Coordinate(14000, 6000, 0));
        Bitmap located = screenshot(surface);
        assertEquals(dot, pixelAt(located, state, 14000, 6000));
        // the screen keeps the circle of the position's accuracy (2000 mm) transparent
        assertEquals(pixelAt(unlocated, state, 15000, 6000), pixelAt(located, state, 15000, 6000));
        locate(state, new Coordinate(18000, 12000, 0));
        Bitmap moved = screenshot(surface);
        assertEquals(dot, pixelAt(moved, state, 18000, 12000));
        // After the move, the old point no longer shows the marker.
        assertNotEquals(dot, pixelAt(moved, state, 14000, 6000));

        // The location button opens the route dialog: start from the current position, end from a
        // tap on the map right of the wall at x = 24000.
        locationButton(mapParent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start_location).performClick();
        // Item 0 takes the current position, so the start field later reads 18000/12000/0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_end_location).performClick();
        // Item 1 waits for a tap on the map, which brings up the popup below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        int tapX = (int) screenX(state, 34000);
        int tapY = (int) screenY(state, 10000);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same time and place make a plain tap, neither a drag nor a long
        // press.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, tapX, tapY, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, tapX, tapY, 0));
        ViewGroup popup = (ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView();
        assertEquals(activity.getString(R.string.touch_to_add_this_point), ((TextView) popup.getChildAt(0)).getText());
        popup.getChildAt(0).performClick();
        Dialog routeDialog = ShadowDialog.getLatestDialog();
        assertEquals("18000/12000/0", text(routeDialog, R.id.edit_start_location));
        // The field holds "x/y/floor"; the route's last point must equal the x and y read here.
        String[] end = text(routeDialog, R.id.edit_end_location).split("/");
        routeDialog.findViewById(R.id.btn_set_route).performClick();
        // The first route is drawn after the screen's 30 s wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state.routingPath != null && !state.routingPath.isEmpty();
            }
        });

        List<Coordinate> route = state.routingPath;
        assertEquals(new Coordinate(18000, 12000, 0), route.get(0));
        assertEquals(new Coordinate(Integer.parseInt(end[0]), Integer.parseInt(end[1]), 0), route.get(route.size() - 1));
        Bitmap withRoute = screenshot(surface);
        // More than 100 opaque blue (0xff0000ff) pixels are taken as the drawn route.
        assertTrue(countPixels(withRoute, 0xff0000ff) > 100);
        // the end's pin stands on its point, the start's pin is centred on it (under the position)
        Bitmap endPin = pin(R.drawable.ic_red_pin);
        Bitmap startPin = pin(R.drawable.ic_pin_blue);
        Coordinate last = route.get(route.size() - 1);
        // The pin's centre is half its height above the point; for a 40-pixel pin, 20 pixels up.
        assertEquals(centre(endPin), pixelAt(withRoute, state, last.x, last.y, 0, -endPin.getHeight() / 2));
        // Sampled a quarter of the pin's width right of the point, since the position is drawn
        // over the point itself.
        assertEquals(centre(startPin), pixelAt(withRoute, state, 18000, 12000, startPin.getWidth() / 4, 0));
    }

    @Test
    public void anExhibitorsMapIconPinsItsStandZone() throws Exception {
        host.storeLicense(APP_KEY);
        // The splash's first start stores the rows the exhibitors' list shows.
        Robolectric.buildActivity(SplashActivity.class).setup().get().finish();
        FragmentChangeActivity activity = Robolectric.buildActivity(FragmentChangeActivity.class,
                new Intent(host.app, FragmentChangeActivity.class).putExtra("ACTIVITY", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView exhibitors = (ListView) activity.findViewById(R.id.listView_exhibitor);
        shadowOf(exhibitors).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.img_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final IndoorsSurfaceFragment fragment = (IndoorsSurfaceFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        final SurfaceState state = fragment.getSurfaceState();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state.building != null && !state.zones.isEmpty();
            }
        });

        // The screen pins the stand 40 s after the building has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        final IndoorsSurface surface = fragment.getIndoorsSurface();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each round moves the looper's clock on by 1 s so the scroll's timed steps run;
                // the wait ends once the scroll thread has run and stopped.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return surface.scrollThread != null && !surface.scrollThread.isAlive();
            }
        });

        // CRONO's zone is (30000,22000)-(38000,30000); the pin stands on its middle.
        Bitmap pin = pin(R.drawable.ic_red_pin);
        assertEquals(centre(pin), pixelAt(screenshot(surface), state, 34000, 26000, 0, -pin.getHeight() / 2));
    }

    @Test
    public void zonesAreDrawnWithAllTheirCornersAndADragIsNoClick() throws Exception {
        IndoorsSurfaceFragment fragment = openMapWithZones();
        SurfaceState state = fragment.getSurfaceState();
        IndoorsSurface surface = fragment.getIndoorsSurface();
        // CRONO's zone is the square (30000,22000)-(38000,30000): its corner (30000,30000) too
        fragment.setShowAllZones(true);
        Bitmap zones = screenshot(surface);
        fragment.setShowAllZones(false);
        // Sampled 1000 mm inside the corner (30000,30000), which must look different with all
        // zones shown.
        assertNotEquals(pixelAt(screenshot(surface), state, 31000, 29000), pixelAt(zones, state, 31000, 29000));

        final List<Coordinate> clicks = new CopyOnWriteArrayList<Coordinate>();
        surface.registerOnSurfaceClickListener(new IndoorsSurface.OnSurfaceClickListener() {
            public void onClick(Coordinate point) {
                clicks.add(point);
            }
        });
        surface.registerOnSurfaceLongClickListener(new IndoorsSurface.OnSurfaceLongClickListener() {
            public void onLongClick(Coordinate point) {
                clicks.add(point);
            }
        });
        // a quick straight swipe, then a straight swipe held for a second
        int x = surface.getWidth() / 2;
        int y = surface.getHeight() / 2;
        // Two passes, held = 0 and then held = 1100 ms; both move 100 px to the right before
        // lifting.
        for (int held = 0; held <= 1100; held += 1100) {
            long now = SystemClock.uptimeMillis();
            surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 100, y, 0));
            // The clock runs on while the finger is down, so a long click would have had its time
            // to fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
            surface.dispatchTouchEvent(MotionEvent.obtain(now, now + held, MotionEvent.ACTION_UP, x + 100, y, 0));
        }
        // Neither listener may have seen a point from either swipe.
        assertEquals(new ArrayList<Coordinate>(), clicks);
    }

    @Test
    public void mapComesBackFromTheBackStackAndLeavingBeforeTheFirstRouteIsDrawnIsSafe() throws Exception {
        IndoorsSurfaceFragment fragment = openMapWithZones();
        FragmentManager fragments = fragment.getActivity().getSupportFragmentManager();
        // An empty fragment takes the map's place on the back stack, and popping it brings the
        // map's view back.
        fragments.beginTransaction().replace(R.id.content_frame, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        fragments.popBackStackImmediate();
        ViewGroup mapParent = (ViewGroup) fragment.getView().findViewById(R.id.relative_map_parent);
        // The same surface must hang under the parent of the view made again.
        assertSame(mapParent, fragment.getIndoorsSurface().getParent());

        // the first route, from a stand to a stand, waits 30 s; the user leaves before
        locationButton(mapParent).performClick();
        for (int end = 0; end < 2; end++) {
            ShadowDialog.getLatestDialog().findViewById(end == 0 ? R.id.btn_start_location : R.id.btn_end_location).performClick();
            // Item 2 asks for a stand; the next list gives stand 0 as the start and stand 1 as the
            // end.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(end);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set_route).performClick();
        ((FragmentChangeActivity) fragment.getActivity()).switchContent(new Fragment());
        // The screen is left before its 30 s wait, so the wait's end must add no marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(fragment.getIndoorsSurface().getSurfacePainter().getMarkersArrayList().isEmpty());
    }

    @Test
    public void quickPositionUpdatesKeepOneSmoothingThreadAndRepeatedLoadingProgressOneDialog() throws Exception {
        // The drawn position starts at (1000, 1000) on floor 0, the floor of every update below.
        SurfaceState state = new SurfaceState();
        state.userPositionX = 1000;
        state.userPositionY = 1000;
        state.lastFloorSelectedByPositionUpdated = 0;
        IndoorsLocationListenerImpl listener = new IndoorsLocationListenerImpl(host.app,
                new IndoorsSurface(host.app, state, DefaultSurfacePainterConfiguration.getConfiguration()), state);
        // Threads already running are taken first so that only those the updates start are
        // counted.
        List<Thread> smoothing = smoothingThreads();
        // Three updates, at x = 2000, 3000 and 4000, come faster than one glide takes.
        for (int x = 2000; x <= 4000; x += 1000) {
            listener.positionUpdated(new Coordinate(x, 1000, 0), 1000);
        }
        // Lets the started threads come up so the count below sees them.
        Thread.sleep(300);
        List<Thread> running = smoothingThreads();
        running.removeAll(smoothing);
        // the glide ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, running.size());

        UserInteractionListenerImpl interaction = new UserInteractionListenerImpl(
                Robolectric.buildActivity(Activity.class).setup().get());
        // Two progress calls and then loaded must leave no dialog showing, not one per call.
        interaction.loadingBuilding(0);
        interaction.loadingBuilding(50);
        interaction.buildingLoaded(null);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    private static List<Thread> smoothingThreads() {
        List<Thread> threads = new ArrayList<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A smoothing thread is one whose class is declared inside
            // IndoorsLocationListenerImpl; a top-level class has no enclosing class and is never
            // counted.
            if (thread.getClass().getEnclosingClass() == IndoorsLocationListenerImpl.class) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** The map screen, opened from home, once its building's tiles and zones are there. */
    private IndoorsSurfaceFragment openMapWithZones() throws Exception {
        host.storeLicense(APP_KEY);
        final IndoorsSurfaceFragment fragment = openFromHome(R.id.txt_mappa).getIndoorsSurfaceFragment();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                IndoorsSurface surface = fragment.getIndoorsSurface();
                return !fragment.getZones().isEmpty()
                        && countPixels(screenshot(surface), WHITE) < surface.getWidth() * surface.getHeight() / 2;
            }
        });
        return fragment;
    }

    private static ImageView locationButton(ViewGroup mapParent) {
        ImageView locationButton = null;
        // The last ImageView child is taken, so the order of the layout's children matters; null
        // if there is none.
        for (int i = 0; i < mapParent.getChildCount(); i++) {
            if (mapParent.getChildAt(i) instanceof ImageView) {
                locationButton = (ImageView) mapParent.getChildAt(i);
            }
        }
        return locationButton;
    }

    /** The locating engine's result for this position, then the drawn position follows it. */
    private static void locate(final SurfaceState state, final Coordinate position) throws Exception {
        // The position is both results of the snapshot, with an accuracy of 2000 mm and nothing
        // else filled in.
        Worker.locator.liveInfoFilter.filter(new LiveInfoSnapshot(position, position,
                new HashMap<Coordinate, Double>(), new ArrayList<Coordinate>(), new HashMap<FPoint, Double>(),
                2000, new TreeMap<Double, Coordinate>()));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the drawn position glides to a new place of the same floor in 2 s
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return state.userPositionX == position.x && state.userPositionY == position.y;
            }
        });
    }

    /**
     * Runs the main looper until the condition holds (30 s at most). A collection may come at any
     * time: here one comes in each round.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            // The test fails on the first check after 30 s of wall clock.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            System.gc();
            shadowOf(Looper.getMainLooper()).idle();
            // Leaves time to the threads off the main looper.
            Thread.sleep(20);
        }
    }

    private static Bitmap screenshot(View view) {
        // The view must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int countPixels(Bitmap bitmap, int colour) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    count++;
                }
            }
        }
        return count;
    }

    private static float screenX(SurfaceState state, int xMm) {
        // Millimetres to screen pixels: with mapX 10, zoom 2 and 20 mm per pixel, x = 34000 lands
        // at 10 + 34000 * 2 / 20 = 3410.
        return state.getMapX() + xMm * state.mapZoomFactor / (float) state.currentTiles.getMmPerPixel();
    }

    private static float screenY(SurfaceState state, int yMm) {
        return state.getMapY() + yMm * state.mapZoomFactor / (float) state.currentTiles.getMmPerPixel();
    }

    private static int pixelAt(Bitmap bitmap, SurfaceState state, int xMm, int yMm) {
        return pixelAt(bitmap, state, xMm, yMm, 0, 0);
    }

    /** The pixel this far (in screen pixels) from where the map point is drawn. */
    private static int pixelAt(Bitmap bitmap, SurfaceState state, int xMm, int yMm, int dx, int dy) {
        // The cast truncates before the offsets are added; a point off the bitmap makes getPixel
        // throw.
        return bitmap.getPixel((int) screenX(state, xMm) + dx, (int) screenY(state, yMm) + dy);
    }

    private static Bitmap pin(int drawable) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String text(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }
}
