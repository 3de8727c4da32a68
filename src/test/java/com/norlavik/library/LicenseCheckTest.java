package com.norlavik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.norlavik.library.callbacks.IndoorsServiceCallback;
import com.norlavik.server.rest.RestServer;
import com.norlavik.service.Worker;
import com.norlavik.service.rest.RestClient;
import com.norlavik.service.rest.batch.RestBatchService;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Job L1: IndoorsFactory checks permissions and manifest, binds the Worker, and the Worker checks the
 * licence key (the cached licence, then the licence server).
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private Application app;
    private ServiceController<Worker> worker;
    private final List<Object> results = new CopyOnWriteArrayList<Object>();
    private final IndoorsServiceCallback callback = new IndoorsServiceCallback() {
        @Override
        public void connected() {
            results.add("connected");
        }

        @Override
        public void onError(IndoorsException exception) {
            results.add(exception);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Android's part: a fresh process, the manifest's permissions granted, and the Worker,
        // started in its own process, handed to bindService.
        startsInFreshProcess();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        worker = Robolectric.buildService(Worker.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Worker.class), worker.get().onBind(null));

        // The licence server is out of reach: a closed port on this machine.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty(RestClient.BASE_URI_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        closed.close();
        RestClient.baseUri = RestClient.BaseUri.BASE_URI;
    }

    @After
    public void tearDown() {
        // The setting stays on this machine: work the Worker has started may still reach for the server.
        worker.destroy();
    }

    @Test
    public void unlicensedKeyEndsInLicenseErrorAndStoredValidLicenseConnects() throws Exception {
        IndoorsFactory.createInstance(app, "key-that-no-one-licensed", callback);
        Object result = awaitResult();
        assertTrue("expected an error, got " + result, result instanceof IndoorsException);
        assertEquals(ErrorCode.AUTH_OBLIGATORY_IO_REQUEST, ((IndoorsException) result).getErrorCode());

        startsInFreshProcess();
        Worker.licenseStore.setExpires("licensed-key", System.currentTimeMillis() + DAY_MS);
        IndoorsFactory.createInstance(app, "licensed-key", callback);
        assertEquals("connected", awaitResult());
    }

    @Test
    public void expiredLicenseIsCheckedAgainWithTheLicenseServer() throws Exception {
        RestServer server = new RestServer(app.getFilesDir());
        System.setProperty(RestClient.BASE_URI_PROPERTY, server.getUri());
        try {
            Worker.licenseStore.setExpires("expired-key", System.currentTimeMillis() - DAY_MS);
            IndoorsFactory.createInstance(app, "expired-key", callback);
            Object result = awaitResult();
            assertTrue("expected an error, got " + result, result instanceof IndoorsException);
            assertEquals(ErrorCode.AUTH_LICENSE_NOTEXISTING, ((IndoorsException) result).getErrorCode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void missingPermissionIsRefusedBeforeBinding() {
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        try {
            IndoorsFactory.createInstance(app, "licensed-key", callback);
            fail("created without the INTERNET permission");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(Manifest.permission.INTERNET));
        }
        assertTrue(results.isEmpty());
    }

    @Test
    public void missingServiceEntryIsRefusedBeforeBinding() {
        shadowOf(app.getPackageManager()).removeService(new ComponentName(app, RestBatchService.class));
        try {
            IndoorsFactory.createInstance(app, "licensed-key", callback);
            fail("created without the RestBatchService entry");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(RestBatchService.class.getName()));
        }
        assertTrue(results.isEmpty());
    }

    /**
     * Runs the main looper until the service callback has been told something.
     */
    private Object awaitResult() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results.isEmpty() ? "nothing" : results.remove(0);
    }

    /**
     * The factory's state lives as long as the process: each test starts it anew, as Android does.
     */
    private static void startsInFreshProcess() throws Exception {
        for (String name : new String[] {"instance", "lastError"}) {
            Field field = IndoorsFactory.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field connected = IndoorsFactory.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.set(null, false);
    }
}
