package com.norlavik.calibration.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.library.LibraryHost;
import com.norlavik.server.rest.RestServer;
import com.norlavik.service.DeviceInfo;
import com.norlavik.service.MessageType;
import com.norlavik.service.Worker;
import com.norlavik.service.rest.batch.RestBatchManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job L13: the calibrations the REST server holds are fetched for this device when the first client
 * registers, and for a device pair met without one; they are used for their device pair.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationFetchTest {

    /**
     * 24*60*60*1000 = 86,400,000 ms; the L keeps the product in long.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** The device the app's building was recorded with. */
    private static final String MAP_DEVICE = "pc:tl_wn722n";
    /** A device sending its scans through the direct net. */
    private static final String OTHER_DEVICE = "android:other-phone";
    /** A device the server holds no calibration for. */
    private static final String THIRD_DEVICE = "android:third-phone";
    /**
     * Nine coefficients, stored as x0 to x8 by calibration(). The two arrays differ, so the
     * asserts can tell which one was used.
     */
    private static final double[] THIS_DEVICE_TO_MAP = {-4, 1.25, 0.5, 0, 0, 0, 0, 0, 0};
    private static final double[] OTHER_DEVICE_TO_MAP = {3, 0.75, 0, 0, 0, 0, 0, 0, 0};

    private LibraryHost host;
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        host = new LibraryHost();
        // The server holds this device's pair and OTHER_DEVICE's pair, both to MAP_DEVICE, and
        // none for THIRD_DEVICE.
        JSONArray held = new JSONArray()
                .put(calibration(DeviceInfo.describeDevice(), MAP_DEVICE, THIS_DEVICE_TO_MAP))
                .put(calibration(OTHER_DEVICE, MAP_DEVICE, OTHER_DEVICE_TO_MAP));
        // Written before the server is made over the same directory.
        Files.write(new File(host.app.getFilesDir(), "calibrations.json").toPath(), held.toString().getBytes("utf-8"));
        server = new RestServer(host.app.getFilesDir());
        // Pointed before registering, so the fetch that registration starts reaches this server.
        host.pointRestAt(server.getUri());

        // The test registers as a client whose licence it stored itself; the licence server's refusal
        // goes to this client alone.
        Worker.licenseStore.setExpires("licensed-key", System.currentTimeMillis() + DAY_MS);
        Message register = Message.obtain(null, MessageType.SERVICE_REGISTER_CLIENT.ordinal());
        register.getData().putString("licenseKey", "licensed-key");
        // Replies go to a handler on the main looper.
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()));
        new Messenger(host.worker.get().onBind(null)).send(register);
        // Worker sets calibrationFuture once the fetch starts. Waits up to 30 s for it to appear,
        // then up to 30 s for the fetch.
        long deadline = System.currentTimeMillis() + 30000;
        while (Worker.calibrationFuture == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Still null after the deadline throws here and fails setUp.
        Worker.calibrationFuture.get(30, TimeUnit.SECONDS);
    }

    /**
     * Builds e.g.
     * {"x0":-4,"x1":1.25,...,"lambda":0.5,"expectedError":2.0,"device":{"name":to},"fromDevice":{"name":from}}.
     */
    private static JSONObject calibration(String from, String to, double[] coefficients) throws Exception {
        JSONObject calibration = new JSONObject();
        for (int i = 0; i < coefficients.length; i++) {
            calibration.put("x" + i, coefficients[i]);
        }
        calibration.put("lambda", 0.5);
        calibration.put("expectedError", 2.0);
        calibration.put("device", new JSONObject().put("name", to));
        calibration.put("fromDevice", new JSONObject().put("name", from));
        return calibration;
    }

    @After
    public void tearDown() {
        server.stop();
        host.destroy();
    }

    @Test
    public void calibrationOfThisDeviceIsFetchedOnFirstRegistrationKeptInThePreferencesAndUsed() {
        String kept = Worker.licenseStore.getCalibration();
        // Only the names are checked: this device's pair is kept in the preferences,
        // OTHER_DEVICE's pair is not.
        assertTrue(kept, kept.contains(DeviceInfo.describeDevice()) && kept.contains(MAP_DEVICE));
        assertTrue(kept, !kept.contains(OTHER_DEVICE));
        // Delta 0: the values must match exactly.
        assertArrayEquals(THIS_DEVICE_TO_MAP, CalibrationManager.INSTANCE.getCalibration(DeviceInfo.describeDevice(),
                MAP_DEVICE, CalibrationManager.DEFAULT_CALIBRATION), 0);
    }

    @Test
    public void pairMetWithoutCalibrationGetsTheFallbackIsReportedThenUsesTheFetchedOne() throws Exception {
        // The pair has not been fetched yet, so the fallback passed in comes back.
        assertArrayEquals(CalibrationManager.DEFAULT_CALIBRATION, CalibrationManager.INSTANCE.getCalibration(
                OTHER_DEVICE, MAP_DEVICE, CalibrationManager.DEFAULT_CALIBRATION), 0);
        // flush sends the queued report now. The server records each request as its path followed
        // by its body.
        RestBatchManager.instance.flush();
        assertTrue(server.getReceived().toString(), server.getReceived().contains(
                "calibration/unknown {\"fromDeviceName\":\"" + OTHER_DEVICE + "\",\"toDeviceName\":\"" + MAP_DEVICE + "\"}"));

        // The fetch runs in the background, so this polls every 20 ms for up to 30 s.
        long deadline = System.currentTimeMillis() + 30000;
        double[] used;
        do {
            Thread.sleep(20);
            used = CalibrationManager.INSTANCE.getCalibration(OTHER_DEVICE, MAP_DEVICE, CalibrationManager.DEFAULT_CALIBRATION);
        } while (!Arrays.equals(OTHER_DEVICE_TO_MAP, used) && System.currentTimeMillis() < deadline);
        assertArrayEquals(OTHER_DEVICE_TO_MAP, used, 0);
    }

    @Test
    public void fetchedCalibrationKeepsItsPairAndAPairWithoutOneLooksUpNoneAndGetsEachCallersFallback() throws Exception {
        double[] fallback = {1, 1, 0, 0, 0, 0, 0, 0, 0};
        // Starts the fetch for the pair. The private pendingFetch future is then awaited through
        // reflection.
        CalibrationManager.INSTANCE.getCalibration(OTHER_DEVICE, MAP_DEVICE, null);
        Field pendingFetch = CalibrationManager.class.getDeclaredField("pendingFetch");
        pendingFetch.setAccessible(true);
        ((Future<?>) pendingFetch.get(CalibrationManager.INSTANCE)).get(30, TimeUnit.SECONDS);

        // the first call after the fetch is done asks for another pair
        assertArrayEquals(fallback, CalibrationManager.INSTANCE.getCalibration(THIRD_DEVICE, MAP_DEVICE, fallback), 0);
        // Nothing is held for THIRD_DEVICE. A null fallback gets DEFAULT_CALIBRATION, while a
        // given fallback comes back as it is.
        assertNull(CalibrationManager.INSTANCE.lookupCalibration(THIRD_DEVICE, MAP_DEVICE));
        assertArrayEquals(CalibrationManager.DEFAULT_CALIBRATION, CalibrationManager.INSTANCE.getCalibration(
                THIRD_DEVICE, MAP_DEVICE, null), 0);
        // The fetched values stay keyed to OTHER_DEVICE's pair.
        assertArrayEquals(OTHER_DEVICE_TO_MAP, CalibrationManager.INSTANCE.getCalibration(OTHER_DEVICE, MAP_DEVICE, null), 0);
    }
}
