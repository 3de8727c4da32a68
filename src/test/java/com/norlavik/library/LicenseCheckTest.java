package com.norlavik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;

import com.norlavik.library.model.Building;
import com.norlavik.server.rest.RestServer;
import com.norlavik.service.Worker;
import com.norlavik.service.rest.batch.RestBatchService;


import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job L1: IndoorsFactory checks permissions and manifest, binds the Worker, and the Worker checks the
 * licence key (the cached licence, then the licence server).
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. It puts a stored licence's expiry
     * a day after or a day before now.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private LibraryHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Android's part; the licence server is out of reach: a closed port on this machine.
        host = new LibraryHost();
        app = host.app;
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    @Test
    public void unlicensedKeyEndsInLicenseErrorAndStoredValidLicenseConnects() throws Exception {
        // No licence is stored for this key, so it has to be checked online, and the licence
        // server cannot be reached. The result is AUTH_OBLIGATORY_IO_REQUEST, not a refusal.
        IndoorsFactory.createInstance(app, "key-that-no-one-licensed", host.serviceCallback);
        Object result = LibraryHost.await(host.serviceResults);
        assertTrue("expected an error, got " + result, result instanceof IndoorsException);
        assertEquals(ErrorCode.AUTH_OBLIGATORY_IO_REQUEST, ((IndoorsException) result).getErrorCode());

        LibraryHost.startsInFreshProcess();
        // The expiry is a day ahead, so the stored licence alone must let the key connect even
        // though the server is unreachable.
        Worker.licenseStore.setExpires("licensed-key", System.currentTimeMillis() + DAY_MS);
        IndoorsFactory.createInstance(app, "licensed-key", host.serviceCallback);
        assertEquals("connected", LibraryHost.await(host.serviceResults));
    }

    @Test
    public void expiredLicenseIsCheckedAgainWithTheLicenseServer() throws Exception {
        // This licence server answers, unlike the one in setUp. An expired licence is therefore
        // checked online and refused with AUTH_LICENSE_NOTEXISTING rather than failing with the IO
        // error.
        RestServer server = new RestServer(app.getFilesDir());
        host.pointRestAt(server.getUri());
        try {
            // The stored licence expired a day ago, so it does not count and the server decides.
            Worker.licenseStore.setExpires("expired-key", System.currentTimeMillis() - DAY_MS);
            IndoorsFactory.createInstance(app, "expired-key", host.serviceCallback);
            Object result = LibraryHost.await(host.serviceResults);
            assertTrue("expected an error, got " + result, result instanceof IndoorsException);
            assertEquals(ErrorCode.AUTH_LICENSE_NOTEXISTING, ((IndoorsException) result).getErrorCode());
            // the factory is reset: its instance is no longer bound to the Worker
            assertFalse(IndoorsFactory.getInstance().isBound());

            // a valid stored licence connects at once; the licence server's refusal comes after
            LibraryHost.startsInFreshProcess();
            // The server's refusal arrives after connecting, as the next result on the same
            // service callback.
            host.connectLicensed("refused-later-key");
            result = LibraryHost.await(host.serviceResults);
            assertTrue("expected an error, got " + result, result instanceof IndoorsException);
            assertEquals(ErrorCode.AUTH_LICENSE_NOTEXISTING, ((IndoorsException) result).getErrorCode());
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void clientDisconnectedTwiceConnectsAgainAndItsListenerHearsTheNewService() throws Exception {
        // The listener may add from another thread while the test thread waits on this list.
        final List<Building> loaded = new CopyOnWriteArrayList<Building>();
        IndoorsLocationAdapter listener = new IndoorsLocationAdapter() {
            @Override
            public void buildingLoaded(Building building) {
                loaded.add(building);
            }
        };
        Indoors indoors = host.connectLicensed("reconnect-key");
        Building building = LibraryHost.importedBuildings(indoors).get(0);
        indoors.setLocatedBuilding(building, null);
        indoors.registerLocationListener(listener);
        assertEquals(building.getId(), ((Building) LibraryHost.await(loaded)).getId());

        // Destroying an already destroyed factory must not throw, and it must not stop the next
        // createInstance.
        IndoorsFactory.destroyInstance();
        IndoorsFactory.destroyInstance();
        IndoorsFactory.createInstance(app, "reconnect-key", host.serviceCallback);
        assertEquals("connected", LibraryHost.await(host.serviceResults));
        // The same Indoors object and listener are used after reconnecting. The listener has to be
        // registered again, and it must hear buildingLoaded from the new service.
        indoors.setLocatedBuilding(building, null);
        indoors.registerLocationListener(listener);
        assertEquals(building.getId(), ((Building) LibraryHost.await(loaded)).getId());
    }

    @Test
    public void missingPermissionIsRefusedBeforeBinding() {
        // Without INTERNET, createInstance throws an IllegalStateException that names the
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        try {
            IndoorsFactory.createInstance(app, "licensed-key", host.serviceCallback);
            fail("created without the INTERNET permission");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(Manifest.permission.INTERNET));
        }
        // Nothing reached the callback, so the refusal came before any binding.
        assertTrue(host.serviceResults.isEmpty());
    }

    @Test
    public void missingServiceEntryIsRefusedBeforeBinding() {
        // The manifest loses its RestBatchService entry; the check must name that class.
        shadowOf(app.getPackageManager()).removeService(new ComponentName(app, RestBatchService.class));
        try {
            IndoorsFactory.createInstance(app, "licensed-key", host.serviceCallback);
            fail("created without the RestBatchService entry");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(RestBatchService.class.getName()));
        }
        assertTrue(host.serviceResults.isEmpty());
    }
}
