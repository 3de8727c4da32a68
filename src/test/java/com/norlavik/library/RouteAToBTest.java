package com.norlavik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.library.model.Building;
import com.norlavik.model.FeatureEnum;
import com.norlavik.service.MessageType;
import com.norlavik.service.Worker;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job L10: Indoors.getRouteAToB on the app's building (assets/maps/padiglione8.idm), through the Worker's
 * located building and the waypoint graph of its map.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteAToBTest {

    private LibraryHost host;

    @Before
    public void setUp() throws Exception {
        host = new LibraryHost();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    /** The app's building from the imported ones, located as the map screen does. */
    private static void locateAppsBuilding(Indoors indoors) throws Exception {
        // The first imported building is the app's building, which is checked by its name.
        Building building = LibraryHost.importedBuildings(indoors).get(0);
        assertEquals("Padiglione 8", building.getName());
        indoors.setLocatedBuilding(building, null);
        // the map's waypoints load in the background once the building is located
        long deadline = System.currentTimeMillis() + 30000;
        // getIndoorMap is null until the building has been taken up, so it is checked before
        // getWaypoints.
        while ((Worker.locator.getIndoorMap() == null || !Worker.locator.getIndoorMap().getWaypoints().isDone())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    /** The route, or the IndoorsException the callback was given. */
    private static Object route(Indoors indoors, Coordinate start, Coordinate end) throws Exception {
        // A thread-safe list, so a result added by the callback is seen by the waiting test.
        final List<Object> results = new CopyOnWriteArrayList<Object>();
        indoors.getRouteAToB(start, end, new RoutingCallback() {
            @Override
            public void setRoute(ArrayList<Coordinate> route) {
                results.add(route);
            }

            @Override
            public void onError(IndoorsException exception) {
                results.add(exception);
            }
        });
        return LibraryHost.await(results);
    }

    @Test
    public void routeGoesAroundTheWallsAndChangesFloorAtTheStairs() throws Exception {
        // This license grants FeatureEnum.Routing, so only the located building decides whether a
        // route comes back.
        Indoors indoors = host.connectLicensed("routing-key", FeatureEnum.Routing);
        locateAppsBuilding(indoors);

        // level 0: the wall at x 24000 reaches down to y 20000, the way passes below it
        assertEquals(Arrays.asList(new Coordinate(12000, 8000, 0), new Coordinate(24000, 26000, 0), new Coordinate(36000, 8000, 0)),
                route(indoors, new Coordinate(12000, 8000, 0), new Coordinate(36000, 8000, 0)));

        // Same x and y on level 1, so the route has to change floor.
        Object upstairs = route(indoors, new Coordinate(12000, 8000, 0), new Coordinate(12000, 8000, 1));
        assertTrue("expected a route, got " + upstairs, upstairs instanceof List);
        List<?> path = (List<?>) upstairs;
        assertEquals(new Coordinate(12000, 8000, 0), path.get(0));
        assertEquals(new Coordinate(12000, 8000, 1), path.get(path.size() - 1));
        // The only floor change allowed is at the stairs, (44000, 28000), and it must happen
        // exactly once.
        int floorChanges = 0;
        for (int i = 1; i < path.size(); i++) {
            if (((Coordinate) path.get(i - 1)).z != ((Coordinate) path.get(i)).z) {
                floorChanges++;
                assertEquals(new Coordinate(44000, 28000, 0), path.get(i - 1));
                assertEquals(new Coordinate(44000, 28000, 1), path.get(i));
            }
        }
        assertEquals(1, floorChanges);
    }

    @Test
    public void routeIsRefusedWithoutLocatedBuildingAndWithoutFeatureRouting() throws Exception {
        // Connected with Routing but no building located, so the refusal must name the missing
        // building.
        Indoors nothingLocated = host.connectLicensed("routing-key", FeatureEnum.Routing);
        Object noBuilding = route(nothingLocated, new Coordinate(12000, 8000, 0), new Coordinate(36000, 8000, 0));
        assertTrue("expected an error, got " + noBuilding, noBuilding instanceof IndoorsException);
        assertTrue(((IndoorsException) noBuilding).getMessage(), ((IndoorsException) noBuilding).getMessage().contains("no building"));

        // Worker.locator is static, so the second connection is made as in a new process.
        LibraryHost.startsInFreshProcess();
        // This key lacks Routing. The building is located below, so the refusal can only come from
        // the feature.
        Indoors withoutRouting = host.connectLicensed("no-routing-key");
        locateAppsBuilding(withoutRouting);
        Object refused = route(withoutRouting, new Coordinate(12000, 8000, 0), new Coordinate(36000, 8000, 0));
        assertTrue("expected an error, got " + refused, refused instanceof IndoorsException);
        assertTrue(((IndoorsException) refused).getMessage(), ((IndoorsException) refused).getMessage().contains("feature Routing"));
    }

    @Test
    public void locatingAndRoutingAskedByAClientNotRegisteredLeaveTheServiceAnswering() throws Exception {
        Indoors indoors = host.connectLicensed("routing-key", FeatureEnum.Routing);
        // A messenger the service was never told about.
        Messenger stranger = new Messenger(new Handler(Looper.getMainLooper()));
        // Binds to the Worker directly and sends to it without going through the library.
        Messenger service = new Messenger(host.worker.get().onBind(null));
        // The stranger asks the service to locate the app's building and then asks for a route.
        Message locate = Message.obtain(null, MessageType.SERVICE_SET_LOCATED_MAP.ordinal());
        locate.replyTo = stranger;
        locate.getData().putString("indoorsMapFile", LibraryHost.importedBuildings(indoors).get(0).getIndoorsMapFile().getAbsolutePath());
        service.send(locate);
        Message routing = Message.obtain(null, MessageType.SERVICE_ROUTING_A_TO_B.ordinal());
        routing.replyTo = stranger;
        routing.getData().putParcelable("mainListener", stranger);
        service.send(routing);

        // The stranger's locate request must not count for the registered client, and the service
        // must still answer that client.
        Object noBuilding = route(indoors, new Coordinate(12000, 8000, 0), new Coordinate(36000, 8000, 0));
        assertTrue("expected an error, got " + noBuilding, noBuilding instanceof IndoorsException);
    }
}
