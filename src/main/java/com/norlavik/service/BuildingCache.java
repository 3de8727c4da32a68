/*
 * Loads one building map from a packed map file and keeps its parts for other threads. open()
 * extracts the archive into a cache directory derived from the file, unless that directory exists.
 * It opens the extracted SQLite database read-only and reads the building, then starts loading
 * waypoints in the background on Worker.executor. Devices and zones are read in place. Getters
 * return null until open() has set their values. Waypoints come as a future, and close() releases
 * the database.
 */
package com.norlavik.service;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.common.util.concurrent.ListenableFuture;
import com.norlavik.model.Building;
import com.norlavik.model.Device;
import com.norlavik.model.WayPoint;
import com.norlavik.model.Zone;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildingCache {
    private static final Logger LOG = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    volatile private Building building;
    volatile private File cacheDir;
    volatile private SQLiteDatabase database;
    volatile private ListenableFuture<List<WayPoint>> waypointsFuture;
    volatile private Map<Long, Device> devices;
    volatile private List<Zone> deadZones;
    volatile private List<Zone> inboundZones;
    private File mapFile;

    BuildingCache(File mapFile) {
        this.mapFile = mapFile;
    }

    public static File cacheDirFor(File mapFile) {
        // The directory name is the absolute value of the path's hashCode times the file length,
        // computed as a long. For example, hashCode -3 and length 100 give "cache/300/". A map
        // file of another length gets a new directory, while an existing directory is reused
        // without extracting again.
        return new File(Worker.externalDataDir, "cache/" + (Math.abs((mapFile.hashCode() * mapFile.length()))) + "/");
    }

    /**
     * Extracts the map file if needed and opens its database.
     *
     * @return false if extraction, opening or loading the building failed
     */
    boolean open() {
        long extractStart = System.currentTimeMillis();
        cacheDir = cacheDirFor(mapFile);

        if (!cacheDir.exists()) {
            // If the directory cannot be created, nothing is extracted and open() fails.
            if (!cacheDir.mkdirs()) { // extract
                return false;
            }
            ZipExtractor.unzip(mapFile, cacheDir);

            LOG.debug("extracting idm took: {} ms", System.currentTimeMillis() - extractStart);
        } else {
            LOG.debug("already extracted: {}", mapFile.getAbsoluteFile());
        }

        File dbFile = new File(cacheDir, "indoors.db");

        long openStart = System.currentTimeMillis();
        try {
            // NO_LOCALIZED_COLLATORS lets Android open the database without setting up locale
            // collators.
            database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            LOG.error("BuildingCache init: " + e.getMessage(), e);
            return false;
        }
        LOG.debug("open indoors db took: {} ms", System.currentTimeMillis() - openStart);

        long buildingStart = System.currentTimeMillis();
        building = IndoorsDbReader.loadBuilding(database);
        LOG.debug("get buildings resolved took: {} ms", System.currentTimeMillis() - buildingStart);

        // load map
        if (building == null){
            // Without a building, no waypoints, devices or zones are loaded.
            return false;    
        }


            // The task reads the volatile database and building fields, which are both set before
            // it is submitted. Callers get the result through getWaypoints().
            waypointsFuture = Worker.executor.submit(new Callable<List<WayPoint>>() {
                public List<WayPoint> loadWaypoints() {
                    final long start = System.currentTimeMillis();
                    final List<WayPoint> waypointList = IndoorsDbReader.loadWayPoints(database, building);
                    LOG.debug("get waypoints took: {} ms", System.currentTimeMillis() - start);
                    return waypointList;
                }

                @Override
                public List<WayPoint> call() {
                    return loadWaypoints();
                }
            });


            // Devices are read on the calling thread, so open() returns only after they are
            // loaded.
            devices = IndoorsDbReader.loadDevices(database);
            try {
                // load the zones from the db
                inboundZones = IndoorsDbReader.loadInboundZones(database);
                // If the zone tables are missing, this error is only logged; inboundZones and/or deadZones
                // stay null and open() still returns true.
                deadZones = IndoorsDbReader.loadDeadZones(database);
            } catch (SQLiteException e) {
                LOG.error("old map format / or invalid map", e);
            }


        return true;
    }

    void close() {
        // Does nothing if open() failed before the database was opened.
        if (database != null)
            database.close();
    }

    public Building getBuilding() {
        return building;
    }

    public File getMapFile() {
        return mapFile;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    File getCacheDir() {
        return cacheDir;
    }

    public ListenableFuture<List<WayPoint>> getWaypoints() {
        return waypointsFuture;
    }

    public List<Zone> getInboundZones() {
        return inboundZones;
    }

    public List<Zone> getDeadZones() {
        return deadZones;
    }

    public Map<Long, Device> getDevices() {
        return devices;
    }
}
