package com.norlavik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.library.callbacks.LoadingBuildingCallback;
import com.norlavik.library.callbacks.ZoneCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Floor;
import com.norlavik.library.model.TileKey;
import com.norlavik.library.model.Tiles;
import com.norlavik.library.model.Zone;
import com.norlavik.model.FeatureEnum;
import com.norlavik.service.ClientSession;
import com.norlavik.service.MessageType;
import com.norlavik.service.Worker;
import com.norlavik.service.ZipExtractor;
import com.norlavik.shared.Coordinate;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs L2, L3, L5, L6 and L7 on the map files on the device: the app's building in assets/maps
 * (padiglione8.idm) and a folder of map files added by the client.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFileBuildingsTest {

    private LibraryHost host;

    @Before
    public void setUp() throws Exception {
        host = new LibraryHost();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    /**
     * Without added map directories, exactly one building is imported: the asset's.
     */
    private static Building assetBuilding(Indoors indoors) throws InterruptedException {
        ArrayList<Building> buildings = LibraryHost.importedBuildings(indoors);
        assertEquals(1, buildings.size());
        return buildings.get(0);
    }

    /** Loads the building: the progress values go to progress, the building is returned. */
    private static Building load(Indoors indoors, Building building, final List<Integer> progress) throws InterruptedException {
        Object result = loadResult(indoors, building, progress);
        assertTrue("expected the building, got " + result, result instanceof Building);
        return (Building) result;
    }

    /** Loads the building: the progress values go to progress, the building or the error is returned. */
    private static Object loadResult(Indoors indoors, Building building, final List<Integer> progress) throws InterruptedException {
        // Holds either the loaded building or the error, whichever callback fires.
        final List<Object> results = new CopyOnWriteArrayList<Object>();
        indoors.getBuilding(building, new LoadingBuildingCallback() {
            @Override
            public void loadingBuilding(int value) {
                progress.add(value);
            }

            @Override
            public void buildingLoaded(Building loaded) {
                results.add(loaded);
            }

            @Override
            public void onError(IndoorsException exception) {
                results.add(exception);
            }
        });
        return LibraryHost.await(results);
    }

    private File copyOfAssetMap(String folder, String name) throws Exception {
        File directory = new File(host.app.getFilesDir(), folder);
        directory.mkdirs();
        File mapFile = new File(directory, name);
        // Files.copy refuses an existing target, so each folder and name pair can be copied only
        // once per test.
        Files.copy(host.app.getAssets().open("maps/padiglione8.idm"), mapFile.toPath());
        return mapFile;
    }

    @Test
    public void importedBuildingsListTheAssetBuildingWithItsMapFile() throws Exception {
        Indoors indoors = host.connectLicensed("imported-key");

        Building building = assetBuilding(indoors);
        assertEquals(1, building.getId());
        assertEquals("Padiglione 8", building.getName());
        File mapFile = building.getIndoorsMapFile();
        assertEquals("padiglione8.idm", mapFile.getName());
        assertTrue(mapFile.isFile());
        // The imported map file is a copy under Worker.externalDataDir, not the asset itself.
        assertTrue(mapFile.getAbsolutePath(), mapFile.getAbsolutePath().startsWith(Worker.externalDataDir.getAbsolutePath()));
    }

    @Test
    public void mapDirectoryAddsItsBuildingsOnlyForLocalMapsClients() throws Exception {
        File mapFile = copyOfAssetMap("maps", "hall.idm");
        // A file that is not a map in the directory must be skipped; otherwise the count below
        // would be 3.
        new File(mapFile.getParentFile(), "notes.txt").createNewFile();

        Indoors withoutFeature = host.connectLicensed("basic-key");
        withoutFeature.addMapDirectory(mapFile.getParentFile());
        // Without the LocalMaps feature, the directory adds nothing: only the asset building
        // remains.
        assertEquals(1, LibraryHost.importedBuildings(withoutFeature).size());

        LibraryHost.startsInFreshProcess();
        Indoors indoors = host.connectLicensed("local-maps-key", FeatureEnum.LocalMaps);
        indoors.addMapDirectory(mapFile.getParentFile());
        ArrayList<Building> buildings = LibraryHost.importedBuildings(indoors);
        // The asset building plus hall.idm. Both are named "Padiglione 8" because hall.idm is a
        // copy.
        assertEquals(2, buildings.size());
        List<File> mapFiles = new ArrayList<File>();
        for (Building building : buildings) {
            assertEquals("Padiglione 8", building.getName());
            mapFiles.add(building.getIndoorsMapFile());
        }
        assertTrue(mapFiles.toString(), mapFiles.contains(mapFile));
    }

    @Test
    public void buildingOnTheDeviceLoadsWithProgressFloorsAndTiles() throws Exception {
        Indoors indoors = host.connectLicensed("loading-key");
        Building imported = assetBuilding(indoors);
        // Imported buildings carry no floors until they are loaded.
        assertTrue(imported.getFloors().isEmpty());

        List<Integer> progress = new CopyOnWriteArrayList<Integer>();
        Building building = load(indoors, imported, progress);
        // Progress must rise strictly and end at 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i - 1) < progress.get(i));
        }
        assertEquals(imported.getIndoorsMapFile(), building.getIndoorsMapFile());
        assertEquals(2, building.getFloors().size());
        Floor ground = building.getFloorByLevel(0);
        assertEquals(1, ground.getId());
        assertEquals("Piano terra", ground.getName());
        assertEquals(1, building.getFloorById(2).getLevel());

        // The finest tiles are at the base 50 mm per pixel. The coarse level has twice the tile
        // size at 100 mm per pixel.
        assertEquals(50.0, ground.getDefaultMap().getMmPerPixelBase(), 0);
        assertEquals(2, ground.getDefaultMap().getTiles().size());
        Tiles finest = ground.getDefaultMap().getFittingResolution(50);
        assertEquals(1, finest.getTileSize());
        assertEquals(4, finest.getCountHorizontalTiles());
        assertEquals(3, finest.getCountVerticalTiles());
        assertEquals(960, finest.getSumPixWidth());
        Tiles coarse = ground.getDefaultMap().getFittingResolution(100);
        assertEquals(2, coarse.getTileSize());
        assertEquals(100.0, coarse.getMmPerPixel(), 0);
    }

    @Test
    public void mapFileWithoutFloorsIsAnErrorWhenLoadedAndTheServiceGoesOnAnswering() throws Exception {
        File mapFile = copyOfAssetMap("floorless", "hall.idm");
        // The database is taken out of the map file and its floors are deleted. It is then written
        // back as the zip's only entry, because FileOutputStream truncates the map file.
        File indoorsDb = ZipExtractor.extractEntry(mapFile, "indoors.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(indoorsDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("delete from floor");
        db.close();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mapFile))) {
            zip.putNextEntry(new ZipEntry("indoors.db"));
            Files.copy(indoorsDb.toPath(), zip);
        }
        Indoors indoors = host.connectLicensed("local-maps-key", FeatureEnum.LocalMaps);
        indoors.addMapDirectory(mapFile.getParentFile());
        // The edited copy is picked by its map file; the other building is the asset's.
        Building floorless = null;
        for (Building building : LibraryHost.importedBuildings(indoors)) {
            if (mapFile.equals(building.getIndoorsMapFile())) {
                floorless = building;
            }
        }

        Object result = loadResult(indoors, floorless, new ArrayList<Integer>());
        assertTrue("expected an error, got " + result, result instanceof IndoorsException);
        // After the load error, the service still answers and lists both buildings.
        assertEquals(2, LibraryHost.importedBuildings(indoors).size());
    }

    @Test
    public void tileRequestAnswersWithTheBitmapOrAnErrorForMissingTile() throws Exception {
        Indoors indoors = host.connectLicensed("tile-key");
        Building building = load(indoors, assetBuilding(indoors), new ArrayList<Integer>());
        Floor ground = building.getFloorByLevel(0);
        Tiles finest = ground.getDefaultMap().getFittingResolution(50);

        final List<Object> results = new CopyOnWriteArrayList<Object>();
        TileRequester requester = indoors.getTileRequester(new TileRequester.TileRequestCallback() {
            @Override
            public void tileFinished(TileKey tk, Bitmap tileImage) {
                results.add(tileImage);
            }

            @Override
            public void onError(IndoorsException exception) {
                results.add(exception);
            }
        });
        // Tile (2, 3) exists and comes back as a 256 x 256 bitmap; tile (3, 0) does not and must
        // give an error.
        requester.requestTile(new TileKey(building, ground, finest, 2, 3));
        Object tile = LibraryHost.await(results);
        assertTrue("expected a bitmap, got " + tile, tile instanceof Bitmap);
        assertEquals(256, ((Bitmap) tile).getWidth());
        assertEquals(256, ((Bitmap) tile).getHeight());

        requester.requestTile(new TileKey(building, ground, finest, 3, 0));
        Object missing = LibraryHost.await(results);
        assertTrue("expected an error, got " + missing, missing instanceof IndoorsException);

        // two screens' requesters ask for and drop the same tile on two threads
        final TileKey shared = new TileKey(building, ground, finest, 1, 1);
        List<Thread> threads = new ArrayList<Thread>();
        for (int i = 0; i < 2; i++) {
            final TileRequester other = indoors.getTileRequester(new TileRequester.TileRequestCallback() {
                @Override
                public void tileFinished(TileKey tk, Bitmap tileImage) {
                }

                @Override
                public void onError(IndoorsException exception) {
                }
            });
            Thread thread = new Thread() {
                @Override
                public void run() {
                    for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
                        other.requestTile(shared);
                        other.cancelTile(shared);
                    }
                }
            };
            // Daemon threads, so a deadlock cannot keep the test JVM alive.
            thread.setDaemon(true);
            thread.start();
            threads.add(thread);
        }
        for (Thread thread : threads) {
            // Each thread gets 10 seconds to finish; one still alive means the requesters blocked
            // each other.
            thread.join(10000);
            assertTrue("requesters blocked each other", !thread.isAlive());
        }
    }

    @Test
    public void zonesAreThePoiZonesWithPolygonsAndUnknownOrUnlocatedMapFileIsNotFound() throws Exception {
        Indoors indoors = host.connectLicensed("zone-key");
        final List<ArrayList<Zone>> results = new CopyOnWriteArrayList<ArrayList<Zone>>();
        indoors.getZones(assetBuilding(indoors), new ZoneCallback() {
            @Override
            public void setZones(ArrayList<Zone> zones) {
                results.add(zones);
            }
        });
        @SuppressWarnings("unchecked")
        ArrayList<Zone> zones = (ArrayList<Zone>) LibraryHost.await(results);
        Map<String, Zone> byName = new HashMap<String, Zone>();
        for (Zone zone : zones) {
            byName.put(zone.getName(), zone);
        }
        assertEquals(new HashSet<String>(Arrays.asList("CRONO", "ATALA SPA")), byName.keySet());
        Zone crono = byName.get("CRONO");
        assertEquals(1, crono.getFloorId());
        assertEquals(0, crono.getFloorLevel());
        assertEquals(4, crono.getZonePoints().size());
        // Points 0 and 2 of the four-point polygon give a span of 8000 mm in x and in y.
        assertEquals(new Coordinate(30000, 22000, 0), crono.getZonePoints().get(0));
        assertEquals(new Coordinate(38000, 30000, 0), crono.getZonePoints().get(2));
        assertEquals(1, byName.get("ATALA SPA").getFloorLevel());

        // Debug zones only for the located building: with none located yet the answer is the error's
        // empty list, and the service goes on answering.
        indoors.getDebugZones(assetBuilding(indoors), new ZoneCallback() {
            @Override
            public void setZones(ArrayList<Zone> zones) {
                results.add(zones);
            }
        });
        assertEquals(new ArrayList<Zone>(), LibraryHost.await(results));
        // Another answer here shows the error did not stop the service.
        assetBuilding(indoors);

        // The client API hands an error on as an empty list; the service's answer names it.
        final List<Object> replies = new CopyOnWriteArrayList<Object>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // CLIENT_ERROR replies carry the IndoorsException under "error"; any other reply
                // is recorded by its message type.
                replies.add(msg.what == MessageType.CLIENT_ERROR.ordinal() ? msg.getData().getSerializable("error") : msg.what);
                return true;
            }
        }));
        // The messenger is registered as a client session for this key before the request is sent
        // to the service directly.
        Worker.clients.put(client, new ClientSession(client, "zone-key"));
        Message request = Message.obtain(null, MessageType.SERVICE_GET_ZONES.ordinal());
        request.replyTo = client;
        Bundle data = new Bundle();
        // This copy lies in a folder never added with addMapDirectory, so the service knows no
        // building for it.
        data.putString("idmFile", copyOfAssetMap("elsewhere", "unknown.idm").getAbsolutePath());
        data.putParcelable("mainListener", client);
        request.setData(data);
        // The request goes straight to the Worker's binder, bypassing the client API that would
        // turn the error into an empty list.
        new Messenger(host.worker.get().onBind(null)).send(request);
        Object reply = LibraryHost.await(replies);
        assertTrue("expected an error, got " + reply, reply instanceof IndoorsException);
        assertEquals(ErrorCode.GENERAL_BUILDING_NOT_FOUND, ((IndoorsException) reply).getErrorCode());
    }
}
