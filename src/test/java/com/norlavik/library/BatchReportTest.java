package com.norlavik.library;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.norlavik.library.model.Building;
import com.norlavik.server.rest.RestServer;
import com.norlavik.service.rest.batch.RestBatchManager;
import com.norlavik.util.BssidParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Job L12: what locating meets and the map doesn't know is queued, kept while the REST server is down,
 * and PUT to it in batches once it is up.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchReportTest {

    /**
     * Not among the building's networks. BssidParser gives the number that the queue's JSON holds.
     */
    private static final String UNKNOWN_BSSID = "0a:00:00:00:00:99";

    private LibraryHost host;
    private Indoors indoors;
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        host = new LibraryHost();
        // The licence check stays unanswered, so it never refuses, and REST can then point
        // elsewhere.
        indoors = host.connectLicensedWhileLicenseServerSilent("licensed-key");
        // the REST server is down: a closed port
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        host.pointRestAt("http://127.0.0.1:" + closed.getLocalPort() + "/");
        closed.close();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        host.destroy();
    }

    @Test
    public void unknownNetworkMetWhileLocatingIsQueuedKeptWhileTheServerIsDownThenPut() throws Exception {
        // two networks of the app's building and one it doesn't know
        ShadowWifiManager wifi = shadowOf(host.app.getSystemService(WifiManager.class));
        wifi.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("fair", "02:00:00:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance("fair", "02:00:00:00:00:02", "", -75, 2437),
                ShadowScanResult.newInstance("cafe", UNKNOWN_BSSID, "", -60, 2462)));
        Building building = LibraryHost.importedBuildings(indoors).get(0);
        // A 200 ms push interval has the queue tried often once a server is up.
        indoors.setLocatedBuilding(building, new LocalizationParameters().setBatchPushInterval(200));

        // The queue as the batch manager keeps it on disk. Each scan's results ask for the next scan, which
        // Robolectric answers at once: the main looper runs one task at a time until the scans stop.
        File queue = new File(host.app.getCacheDir(), "batched_requests");
        // In the queue the bssid is stored as a number, "bssid":<parsed value>.
        String unknown = "\"bssid\":" + BssidParser.parse(UNKNOWN_BSSID);
        long deadline = System.currentTimeMillis() + 30000;
        // Waits up to 30 s for the unknown network to reach the queue file.
        while (!(queue.exists() && new String(Files.readAllBytes(queue.toPath()), "utf-8").contains(unknown))
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(20);
        }
        // Empty results stop the scan loop, so no more reports are queued.
        wifi.setScanResults(new ArrayList<ScanResult>());
        // down, then up but failing each request with 500
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // null first flushes against the closed port, then against the 500 server. Each must throw
        // and leave the report queued.
        for (String failingUri : new String[] {null, "http://127.0.0.1:" + failing.getAddress().getPort() + "/"}) {
            if (failingUri != null) {
                host.pointRestAt(failingUri);
            }
            try {
                RestBatchManager.instance.flush();
                fail("sent with the server down or failing");
            } catch (IOException notSent) {
                assertTrue(new String(Files.readAllBytes(queue.toPath()), "utf-8").contains(unknown));
            }
        }
        // 0 stops without waiting for open exchanges.
        failing.stop(0);

        // No flush here: the 200 ms push sends the queue on its own.
        server = new RestServer(host.app.getFilesDir());
        host.pointRestAt(server.getUri());
        Object put;
        do {
            // Other PUTs may come first. Each one is taken in turn until one holds the unknown
            // network.
            put = LibraryHost.await(server.getReceived());
            assertTrue("nothing PUT", put instanceof String);
        } while (!((String) put).contains(unknown));
        // Recorded as the path followed by the body.
        assertTrue((String) put, ((String) put).startsWith("network/unknown {"));
    }
}
