package com.norlavik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.norlavik.library.model.Building;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Jobs L8 and L9 in the app's building (padiglione8.idm): Wi-Fi scans scored against the map's
 * fingerprints reach the location listener, and the evaluation mode walks simulated positions. The
 * radio and the sensors are Robolectric's: the scan results of networks 02:00:00:00:00:01..06 and the
 * accelerometer and compass events.
 */
@RunWith(RobolectricTestRunner.class)
public class LocatingTest {

    /** Scan levels that match fingerprint point 7: ground floor, (14400, 12000). */
    private static final int[] AT_POINT_7 = {-66, -75, -71, -85, -91, -82};
    /** Scan levels that match fingerprint point 34: first floor, (33600, 20000). */
    private static final int[] AT_POINT_34 = {-91, -85, -82, -75, -66, -71};

    private LibraryHost host;
    private Indoors indoors;
    private ShadowWifiManager wifi;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magneticField;
    private Building building;

    /**
     * These are filled from service callbacks on other threads and read through LibraryHost.await
     * on the test thread.
     */
    private final List<Building> buildings = new CopyOnWriteArrayList<Building>();
    private final List<String> floors = new CopyOnWriteArrayList<String>();
    private final List<Coordinate> positions = new CopyOnWriteArrayList<Coordinate>();
    private final List<Float> headings = new CopyOnWriteArrayList<Float>();
    private final IndoorsLocationAdapter listener = new IndoorsLocationAdapter() {
        @Override
        public void buildingLoaded(Building loaded) {
            buildings.add(loaded);
        }

        @Override
        public void changedFloor(int number, String name) {
            floors.add(number + " " + name);
        }

        @Override
        public void positionUpdated(Coordinate coordinate, int accuracy) {
            positions.add(coordinate);
        }

        @Override
        public void orientationUpdated(float degree) {
            headings.add(degree);
        }
    };

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The sensors are added to Robolectric's SensorManager before the library connects, so
        // they are there when it looks for them.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magneticField = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magneticField);
        wifi = shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        host = new LibraryHost();
        indoors = host.connectLicensed("locating-key");

        building = LibraryHost.importedBuildings(indoors).get(0);
        // A 100 interval makes positions arrive often enough for walkTo's loop.
        indoors.setLocatedBuilding(building, new LocalizationParameters().setPositionUpdateInterval(100));
        indoors.registerLocationListener(listener);
        // Locating has started once building 1 is loaded; every test relies on this.
        assertEquals(1, ((Building) LibraryHost.await(buildings)).getId());
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    @Test
    public void scansLocateOnTheMatchingPointAndFollowTheWalkToAnotherFloor() throws Exception {
        Coordinate first = walkTo(AT_POINT_7, 14400, 12000);
        assertEquals(0, first.z);
        assertEquals("0 Piano terra", LibraryHost.await(floors));

        // the compass with the accelerometer gives the heading
        sensorEvent(magneticField, -20, 0, -40);
        // The heading must be 90 degrees, give or take 1.
        assertEquals(90f, (Float) LibraryHost.await(headings), 1f);
        Coordinate second = walkTo(AT_POINT_34, 33600, 20000);
        assertEquals(1, second.z);
        assertTrue(floors.contains("1 Primo piano"));
    }

    @Test
    public void evaluationModeWalksInsideTheBuildingAndOffReturnsTheListener() throws Exception {
        // With a floor change every 1000, the simulated walk must reach both levels before the
        // loop ends.
        indoors.enableEvaluationMode(new EvaluationParameters().setBuilding(building).setFloorchangeInterval(1000));
        assertEquals(1, ((Building) LibraryHost.await(buildings)).getId());
        Set<Integer> levels = new HashSet<Integer>();
        while (levels.size() < 2) {
            Coordinate simulated = (Coordinate) LibraryHost.await(positions);
            // The building's extent in millimetres: 960 pixels at 50 mm per pixel is 48000 wide.
            assertTrue(simulated.x >= 0 && simulated.x <= 48000 && simulated.y >= 0 && simulated.y <= 32000);
            levels.add(simulated.z);
        }
        assertTrue(floors.containsAll(Arrays.asList("0 Piano terra", "1 Primo piano")));

        indoors.disableEvaluationMode();
        // Turning evaluation mode off loads the building again for the listener.
        assertEquals(1, ((Building) LibraryHost.await(buildings)).getId());
        // Cleared so walkTo cannot take a simulated position left over from the evaluation walk.
        positions.clear();
        walkTo(AT_POINT_7, 14400, 12000);
    }

    /**
     * The device walks (the accelerometer moves) and scans at the spot until the listener hears a
     * position within 1.5 m of (x, y).
     */
    private Coordinate walkTo(int[] levels, int x, int y) throws InterruptedException {
        // Gives up after 30 seconds.
        long deadline = System.currentTimeMillis() + 30000;
        for (int step = 0; System.currentTimeMillis() < deadline; step++) {
            // The vertical reading alternates between 9.81 and 11.81, so successive readings
            // differ and the device appears to move.
            sensorEvent(accelerometer, 0, 0, step % 2 == 0 ? 9.81f : 11.81f);
            scan(levels);
            Object heard = LibraryHost.await(positions);
            // 1500 mm is 1.5 m. Anything else that is heard just leads to another step.
            if (heard instanceof Coordinate && Math.hypot(((Coordinate) heard).x - x, ((Coordinate) heard).y - y) < 1500) {
                return (Coordinate) heard;
            }
        }
        throw new AssertionError("no position near " + x + "," + y);
    }

    /**
     * The radio's part: one scan with these levels and a network the map doesn't know, announced once
     * the scanner listens. The scanner asks for the next scan at once and Robolectric's radio answers
     * at once, so the next scan finds nothing.
     */
    private void scan(int[] levels) throws InterruptedException {
        Intent available = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // A broadcast sent before the scanner registers would reach no one, so this waits for a
        // receiver.
        while (shadowOf(host.app).getReceiversForIntent(available).isEmpty()) {
            Thread.sleep(20);
        }
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (int i = 0; i < levels.length; i++) {
            // The levels go to BSSIDs 01..06 in order: i = 0 gives "02:00:00:00:00:01". The
            // single-digit suffix only works for at most nine levels.
            results.add(ShadowScanResult.newInstance("padiglione8", "02:00:00:00:00:0" + (i + 1), "", levels[i], 2412));
        }
        // A network absent from the map must not disturb the scoring.
        results.add(ShadowScanResult.newInstance("stand-hotspot", "02:00:00:00:00:07", "", -60, 2437));
        wifi.setScanResults(results);
        host.app.sendBroadcast(available);
        // Posted to the main looper, so it runs after the broadcast queued there is handled.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                wifi.setScanResults(new ArrayList<ScanResult>());
            }
        });
    }

    private void sensorEvent(Sensor sensor, float x, float y, float z) {
        // Reported at high accuracy.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {x, y, z}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build(), sensor);
    }
}
