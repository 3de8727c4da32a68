package com.norlavik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlavik.library.callbacks.LoadingBuildingCallback;
import com.norlavik.library.callbacks.OnlineBuildingCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Floor;
import com.norlavik.library.model.Tiles;
import com.norlavik.server.rest.RestServer;
import com.norlavik.service.BuildingCache;
import com.norlavik.service.Worker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs L4 and L5 with the REST server's stand-in serving the app's building (id 1): the online building
 * list, and a building not yet on the device downloaded with its progress, then loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineBuildingTest {

    private LibraryHost host;
    private RestServer server;
    private Indoors indoors;
    /** What the loading callback was told: progress (Integer), the Building, or an IndoorsException. */
    private final List<Object> loading = new CopyOnWriteArrayList<Object>();
    /**
     * Every event goes into one list in the order it came, so the test can read progress, result
     * and error as a single sequence.
     */
    private final LoadingBuildingCallback loadingCallback = new LoadingBuildingCallback() {
        @Override
        public void loadingBuilding(int progress) {
            loading.add(progress);
        }

        @Override
        public void buildingLoaded(Building building) {
            loading.add(building);
        }

        @Override
        public void onError(IndoorsException exception) {
            loading.add(exception);
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new LibraryHost();
        File mapFolder = new File(host.app.getFilesDir(), "server");
        mapFolder.mkdirs();
        // The REST server serves the files in this folder, so building 1's map is copied there.
        // Files.copy throws if the target already exists, so the folder has to be empty here.
        Files.copy(host.app.getAssets().open("maps/padiglione8.idm"), new File(mapFolder, "padiglione8.idm").toPath());
        indoors = host.connectLicensedWhileLicenseServerSilent("licensed-key");
        server = new RestServer(mapFolder);
        host.pointRestAt(server.getUri());
    }

    @After
    public void tearDown() {
        server.stop();
        host.destroy();
    }

    /**
     * Asks for the online list and requires it to hold exactly the one building the server has.
     */
    private Building onlineBuilding() throws Exception {
        final List<ArrayList<Building>> lists = new CopyOnWriteArrayList<ArrayList<Building>>();
        indoors.getOnlineBuildings(new OnlineBuildingCallback() {
            @Override
            public void setOnlineBuildings(ArrayList<Building> buildings) {
                lists.add(buildings);
            }
        });
        @SuppressWarnings("unchecked")
        ArrayList<Building> buildings = (ArrayList<Building>) LibraryHost.await(lists);
        assertEquals(1, buildings.size());
        return buildings.get(0);
    }

    @Test
    public void onlineBuildingIsDownloadedWithRisingProgressThenLoadedWithFloorsAndTiles() throws Exception {
        Building online = onlineBuilding();
        assertEquals(1, online.getId());
        assertEquals("Padiglione 8", online.getName());
        assertNull("not yet on the device", online.getIndoorsMapFile());

        indoors.getBuilding(online, loadingCallback);
        List<Integer> progress = new ArrayList<Integer>();
        Object event;
        // Collects progress values until the first event that is not an Integer. That event has to
        // be the loaded Building.
        while ((event = LibraryHost.await(loading)) instanceof Integer) {
            progress.add((Integer) event);
        }
        assertTrue("loaded, got " + event, event instanceof Building);
        // the download takes progress up to 80, loading the building the rest of the way
        assertTrue("download progress " + progress, progress.get(0) < 80 && progress.contains(80));
        // Equal values in a row are allowed; only a drop fails.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue("rising " + progress, progress.get(i) >= progress.get(i - 1));
        }
        // The last progress before the Building has to be 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));

        Building loaded = (Building) event;
        // The download is saved under the building's id with the .idp extension, in
        // Worker.onlineMapsDir.
        assertEquals(new File(Worker.onlineMapsDir, "1.idp"), loaded.getIndoorsMapFile());
        assertEquals(2, loaded.getFloors().size());
        Floor ground = loaded.getFloorByLevel(0);
        assertEquals("Piano terra", ground.getName());
        // Double.MAX_VALUE gives the coarsest tiles, as DefaultMapTest shows.
        Tiles tiles = ground.getDefaultMap().getFittingResolution(Double.MAX_VALUE);
        // Checks for the first tile of level 0's default map at that tile size.
        assertTrue("unzipped to the cache", new File(BuildingCache.cacheDirFor(loaded.getIndoorsMapFile()),
                "images/0/default-map/" + tiles.getTileSize() + "/0_0.png").exists());
    }

    @Test
    public void failedDownloadReportsAnErrorAndLeavesNoFile() throws Exception {
        // a building the server holds no map file for
        com.norlavik.model.Building missing = new com.norlavik.model.Building();
        missing.setId(2L);
        // Only the id is set. The server has no map file for id 2, so the download has to fail.
        indoors.getBuilding(new Building(missing, null, null), loadingCallback);
        Object event = LibraryHost.await(loading);
        assertTrue("expected an error, got " + event, event instanceof IndoorsException);
        // A failed download must not leave a partial file behind.
        assertFalse(new File(Worker.onlineMapsDir, "2.idp").exists());
    }
}
