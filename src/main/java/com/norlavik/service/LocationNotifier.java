package com.norlavik.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norlavik.calibration.cache.CalibrationManager;
import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.locating.LiveInfoFilter;
import com.norlavik.locating.LiveInfoSnapshot;
import com.norlavik.model.Device;
import com.norlavik.model.Floor;
import com.norlavik.service.rest.batch.BatchReporter;
import com.norlavik.shared.Coordinate;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The located building, the last position and heading of the locating engine (Worker.locator), and
 * the messages that carry them to the location listeners of every client. Senders hold this
 * object's lock, so a listener being added sees a consistent state.
 */
public class LocationNotifier {
    /**
     * The anonymous class's enclosing class is LocationNotifier, so the logger takes its name
     * without spelling the class out.
     */
    private static final Logger LOG = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    /**
     * Least time between two position updates to the listeners, in milliseconds.
     */
    public static int positionIntervalMs = 5000;
    /**
     * Interval of the tracking data, in milliseconds.
     */
    public static int mobileIntervalMs = 3 * 60 * 1000;

    /**
     * volatile because the getters read these without the lock.
     */
    private volatile BuildingCache indoorMap;
    private volatile Coordinate lastCoordinate;
    private volatile int lastAccuracy;
    /**
     * Only touched under this object's lock, so no volatile needed.
     */
    private long lastPositionTime;
    private float heading = Float.MAX_VALUE;

    /**
     * Takes each located snapshot: a floor change goes to the listeners at once, a position at
     * most every positionIntervalMs. The accuracy is the snapshot's search radius in millimetres.
     */
    public final LiveInfoFilter liveInfoFilter = new LiveInfoFilter() {
        @Override
        public LiveInfoSnapshot filter(LiveInfoSnapshot info) {
            Coordinate coordinate = info.getPosition();
            synchronized (LocationNotifier.this) {
                // A null last coordinate counts as a floor change, so the first fix after start or
                // after loadMap is sent at once.
                boolean floorChanged = lastCoordinate == null || lastCoordinate.z != coordinate.z;
                lastCoordinate = coordinate;
                lastAccuracy = info.getAccuracy();
                if (floorChanged) {
                    broadcast(createFloorChangedMessage(coordinate));
                }
                long now = System.currentTimeMillis();
                // Example with 5000 ms: same-floor fixes at 0, 2000 and 5000 ms send positions at
                // 0 and 5000 only.
                if (floorChanged || now - lastPositionTime >= positionIntervalMs) {
                    lastPositionTime = now;
                    broadcast(createPositionUpdateMessage(coordinate, lastAccuracy));
                }
            }
            // The snapshot passes through unchanged; this filter only observes.
            return info;
        }
    };

    /**
     * The located building (its database, devices and orientation), null while none is loaded.
     */
    public BuildingCache getIndoorMap() {
        return indoorMap;
    }

    /**
     * Opens the map file and makes it the located building, announcing it to the listeners; on
     * failure the previous building stays.
     */
    public void loadMap(File mapFile) {
        // Sent before opening, so listeners hear of loading even when the open then fails.
        broadcast(createLoadingBuildingMessage());
        BuildingCache cache = new BuildingCache(mapFile);
        if (!cache.open()) {
            LOG.error("could not open map " + mapFile);
            // The failed cache is closed so it holds nothing open.
            cache.close();
            return;
        }
        // The swap and its announcement happen under the lock, so a listener being added sees
        // either the old building or the new one, never a mix.
        synchronized (this) {
            BuildingCache previous = indoorMap;
            indoorMap = cache;
            // Cleared so the next fix counts as a floor change and reaches the listeners at once.
            lastCoordinate = null;
            if (previous != null) {
                // Closed only after indoorMap points to the new cache, so the field never holds a
                // closed one.
                previous.close();
            }
            BatchReporter.instance.setBuilding(cache.getBuilding());
            broadcast(createBuildingEnteredMessage(cache));
        }
    }

    public Coordinate getLastCoordinate() {
        return lastCoordinate;
    }

    public int getLastAccuracy() {
        return lastAccuracy;
    }

    /**
     * True while no building is located, or when this device has a calibration to one of the
     * located building's devices.
     */
    public boolean isCalibrated() {
        // Read once, so the null check and the loop see the same building.
        BuildingCache map = indoorMap;
        if (map == null || map.getDevices() == null) {
            return true;
        }
        for (Device device : map.getDevices().values()) {
            if (CalibrationManager.INSTANCE.lookupCalibration(DeviceInfo.describeDevice(), device.getName()) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The heading in degrees on the map; Float.MAX_VALUE when unknown. Changes go to the listeners.
     */
    public synchronized void setHeading(float heading) {
        // The initial Float.MAX_VALUE means the first real heading always goes out.
        if (heading != this.heading) {
            this.heading = heading;
            Message msg = Message.obtain(null, MessageType.CLIENT_ORIENTATION_UPDATE.ordinal());
            msg.getData().putFloat("orientation", heading);
            broadcast(msg);
        }
    }

    public void sendMessage(Messenger messenger, Message msg) {
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            LOG.warn("dead listener: " + messenger + " - removing");
            // A dead messenger is dropped from every client's listeners, not just one.
            for (ClientSession client : Worker.clients.values()) {
                client.listeners.remove(messenger);
            }
        }
    }

    /**
     * Sends a copy of the message to each location listener of every client (a message is sent
     * once only).
     */
    private void broadcast(Message msg) {
        for (ClientSession client : Worker.clients.values()) {
            for (Messenger listener : client.listeners) {
                // A fresh copy per listener; the original message itself is never sent.
                sendMessage(listener, Message.obtain(msg));
            }
        }
    }

    public static Message createBuildingEnteredMessage(BuildingCache cache) {
        Message msg = Message.obtain(null, MessageType.CLIENT_ENTERED_BUILDING.ordinal());
        msg.getData().putParcelable("building",
                new com.norlavik.library.model.Building(cache.getBuilding(), cache.getMapFile(), cache.getCacheDir()));
        return msg;
    }

    /**
     * The floor's number is the coordinate's z; its name comes from the located building.
     */
    public static Message createFloorChangedMessage(Coordinate coordinate) {
        Message msg = Message.obtain(null, MessageType.CLIENT_CHANGED_FLOOR.ordinal());
        msg.getData().putInt("number", coordinate.z);
        // The floor name is looked up through Worker.locator's building; without a locator or map
        // only the number goes out.
        BuildingCache map = Worker.locator == null ? null : Worker.locator.getIndoorMap();
        // The service keys floors by level, so the coordinate's z finds the floor.
        Floor floor = map == null ? null : map.getBuilding().getFloors().get(coordinate.z);
        if (floor != null) {
            msg.getData().putString("name", floor.getName());
        }
        return msg;
    }

    public static Message createPositionUpdateMessage(Coordinate coordinate, int accuracy) {
        Message msg = Message.obtain(null, MessageType.CLIENT_POSITION_UPDATE.ordinal());
        msg.getData().putSerializable("coordinate", coordinate);
        msg.getData().putInt("accuracy", accuracy);
        return msg;
    }

    public static Message createLoadingBuildingMessage() {
        Message msg = Message.obtain(null, MessageType.CLIENT_LOADING_BUILDING.ordinal());
        // Loading always starts at 0; the next progress comes with the building-entered message.
        msg.getData().putInt("progress", 0);
        return msg;
    }

    /**
     * The error a listener gets while this device has no calibration for the located building.
     */
    public static Message createErrorMessage() {
        Message msg = Message.obtain(null, MessageType.CLIENT_ERROR.ordinal());
        // The exception travels in the bundle as a Serializable.
        msg.getData().putSerializable("error", new IndoorsException(ErrorCode.LOCATING_DEVICE_NOT_CALIBRATED));
        return msg;
    }
}
