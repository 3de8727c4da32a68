package com.norlavik.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.common.collect.Table;
import com.norlavik.calibration.cache.CalibrationManager;
import com.norlavik.library.callbacks.IndoorsServiceCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.callbacks.ImportedBuildingCallback;
import com.norlavik.model.FeatureEnum;
import com.norlavik.service.Worker;
import com.norlavik.service.rest.RestClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Android's part for the library's tests: a fresh process with the manifest's permissions granted, the
 * Worker handed to bindService, and the REST client pointed at this machine (a closed port, until a test
 * points it at a server). Tests that need a connected client begin behind the licence check: the test
 * itself stores a valid licence for its key.
 */
public class LibraryHost {

    /**
     * 86,400,000 ms; a licence stored now stays valid through the test.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public final Application app;
    public final ServiceController<Worker> worker;
    /** What the service callback was told: "connected" or an IndoorsException. */
    public final List<Object> serviceResults = new CopyOnWriteArrayList<Object>();
    public final IndoorsServiceCallback serviceCallback = new IndoorsServiceCallback() {
        @Override
        public void connected() {
            serviceResults.add("connected");
        }

        @Override
        public void onError(IndoorsException exception) {
            serviceResults.add(exception);
        }
    };

    /** A licence server that takes requests and never answers, and the requests it took. */
    private ServerSocket silentLicenseServer;
    /**
     * Kept open so the check's requests stay unanswered until destroy.
     */
    private final List<Socket> unanswered = new ArrayList<Socket>();

    public LibraryHost() throws Exception {
        // Runs first, so no factory or calibration state from an earlier test reaches the new
        // Worker.
        startsInFreshProcess();
        app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        worker = Robolectric.buildService(Worker.class).create();
        // A bindService to Worker gets this worker's binder directly.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Worker.class), worker.get().onBind(null));

        // Port 0 takes a free port. Closed at once, so requests there are refused until a test
        // points elsewhere.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        pointRestAt("http://127.0.0.1:" + closed.getLocalPort() + "/");
        closed.close();
        RestClient.baseUri = RestClient.BaseUri.BASE_URI;
    }

    public void pointRestAt(String uri) {
        // A system property lasts as long as the JVM, across tests, so each LibraryHost sets it
        // again.
        System.setProperty(RestClient.BASE_URI_PROPERTY, uri);
    }

    /**
     * Stores a valid licence with these features for the key (the test's own doing), connects a client
     * through IndoorsFactory and returns it.
     */
    public Indoors connectLicensed(String key, FeatureEnum... features) throws Exception {
        storeLicense(key, features);
        // The answer comes through serviceCallback. await runs the main looper until it arrives.
        IndoorsFactory.createInstance(app, key, serviceCallback);
        Object result = await(serviceResults);
        // The first result may be an IndoorsException, which the error then carries.
        if (!"connected".equals(result)) {
            throw new AssertionError("not connected: " + result);
        }
        return IndoorsFactory.getInstance();
    }

    /**
     * As connectLicensed, while the licence server takes the check's request and gives no answer as long
     * as the test runs (the RestServer stand-in would answer with its refusal). Once the request is
     * taken, the test may point the REST client at a server of its own.
     */
    public Indoors connectLicensedWhileLicenseServerSilent(String key, FeatureEnum... features) throws Exception {
        // A backlog of 50 lets requests wait while none is being accepted.
        silentLicenseServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pointRestAt("http://127.0.0.1:" + silentLicenseServer.getLocalPort() + "/");
        Indoors indoors = connectLicensed(key, features);
        String requestLine;
        // Accepts until a request line names the licence path. Earlier connections are kept open
        // and unanswered too.
        do {
            Socket request = silentLicenseServer.accept();
            unanswered.add(request);
            requestLine = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8")).readLine();
        } while (!requestLine.contains("/indoors/rest/auth/license"));
        return indoors;
    }

    /** Stores a valid licence with these features for the key (the test's own doing). */
    public void storeLicense(String key, FeatureEnum... features) {
        Worker.licenseStore.setExpires(key, System.currentTimeMillis() + DAY_MS);
        // No features given means an empty set is stored.
        EnumSet<FeatureEnum> featureSet = EnumSet.noneOf(FeatureEnum.class);
        for (FeatureEnum feature : features) {
            featureSet.add(feature);
        }
        Worker.licenseStore.setFeatures(key, featureSet);
    }

    public void destroy() {
        // The REST setting stays on this machine: work the Worker has started may still reach for the server.
        worker.destroy();
        if (silentLicenseServer != null) {
            // what the Worker asks again goes to a closed port
            pointRestAt("http://127.0.0.1:" + silentLicenseServer.getLocalPort() + "/");
            try {
                silentLicenseServer.close();
                for (Socket request : unanswered) {
                    request.close();
                }
            } catch (IOException e) {
                // Wrapped so that destroy need not declare IOException.
                throw new UncheckedIOException(e);
            }
        }
    }

    /** What the client's getImportedBuildings answers. */
    public static ArrayList<Building> importedBuildings(Indoors indoors) throws InterruptedException {
        final List<ArrayList<Building>> results = new CopyOnWriteArrayList<ArrayList<Building>>();
        indoors.getImportedBuildings(new ImportedBuildingCallback() {
            @Override
            public void setImportedBuildings(ArrayList<Building> buildings) {
                results.add(buildings);
            }
        });
        // Unchecked, since await returns Object and the list's element type is erased.
        @SuppressWarnings("unchecked")
        ArrayList<Building> buildings = (ArrayList<Building>) await(results);
        return buildings;
    }

    /**
     * Runs the main looper until the list holds something, then takes its first element ("nothing"
     * after 30 s).
     */
    public static <T> Object await(List<T> results) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            // idle runs every ready main-looper task, so callbacks posted there get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Removing the result lets the next await take the next one. "nothing" lets callers fail
        // through an equals or instanceof check.
        return results.isEmpty() ? "nothing" : results.remove(0);
    }

    /**
     * The factory's state lives as long as the process: each test starts it anew, as Android does.
     */
    public static void startsInFreshProcess() throws Exception {
        // These fields are private statics, so they are cleared through reflection.
        for (String name : new String[] {"instance", "lastError"}) {
            Field field = IndoorsFactory.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field connected = IndoorsFactory.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.set(null, false);
        // No calibration fetched or met yet: the first client registered has the Worker fetch them.
        Worker.calibrationFuture = null;
        // The pair cache is a Guava Table, emptied in place.
        Field pairs = CalibrationManager.class.getDeclaredField("multiHopCache");
        pairs.setAccessible(true);
        ((Table<?, ?, ?>) pairs.get(CalibrationManager.INSTANCE)).clear();
        Field pendingFetch = CalibrationManager.class.getDeclaredField("pendingFetch");
        pendingFetch.setAccessible(true);
        pendingFetch.set(CalibrationManager.INSTANCE, null);
        // Cleared along with pendingFetch, so no fetch from an earlier test counts as started or
        // pending.
        Field fetchStarted = CalibrationManager.class.getDeclaredField("fetchStarted");
        fetchStarted.setAccessible(true);
        fetchStarted.set(CalibrationManager.INSTANCE, false);
    }
}
