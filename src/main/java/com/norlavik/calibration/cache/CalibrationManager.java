/*
 * Resolves the calibration for a source-to-target device pair through three layers: an in-memory
 * table, the disk cache and a remote fetcher. The single enum instance holds these collaborators,
 * which the setters must supply before a lookup misses the table or getCalibration meets an
 * uncalibrated pair. getCalibration asks lookupCalibration, falls back and reports on a miss, and
 * starts one asynchronous fetch whose result a later call moves into the table. fetchCalibrations
 * fetches synchronously, saves to disk and refreshes table entries that already exist.
 */
package com.norlavik.calibration.cache;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.common.util.concurrent.ListenableFuture;
import com.norlavik.model.Calibration;
import com.norlavik.service.rest.batch.BatchReporter;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum CalibrationManager
{
    INSTANCE;

    private static Logger log = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

    /**
     * Returned for any pair whose two names are equal, without consulting the table or the disk.
     */
    public static final double[] IDENTITY_MATRIX =
            new double[]{0, 1, 0, 0, 0, 0, 0, 0, 0};
    public static final double[] DEFAULT_CALIBRATION =
            new double[]{6, 1, 0, 0, 0, 0, 0, 0, 0};

    private volatile DiskCache diskCache;
    private volatile CalibrationFetcher fetcher;
    private volatile BatchReporter batchReporter;

    public void setDiskCache(DiskCache diskCache)
    {
        this.diskCache = diskCache;
    }

    public void setFetcher(CalibrationFetcher calibrationRestFetcher)
    {
        this.fetcher = calibrationRestFetcher;
    }

    public void setBatchReporter(BatchReporter batchReporter)
    {
        this.batchReporter = batchReporter;
    }

    /**
     * Rows are source device names and columns are target device names. It is guarded by its own
     * monitor and also holds the UNCALIBRATED marker.
     */
    private final Table<String, String, double[]> multiHopCache = HashBasedTable.create();
    /**
     * Cached for a pair met without a calibration: lookupCalibration answers null for it without
     * asking the disk.
     */
    private static final double[] UNCALIBRATED = new double[0];
    /**
     * Set by the first uncalibrated pair. Cleared once a getCalibration call finds it done,
     * whether it succeeded or failed.
     */
    private volatile ListenableFuture<Calibration[]> pendingFetch;
    /**
     * Set once and never reset here, so at most one asynchronous fetch is started in the manager's
     * life.
     */
    private boolean fetchStarted;


    /**
     * Always returns a value: the known calibration, or the caller's fallback; a pair met without
     * a calibration is reported once.
     */
    public double[] getCalibration(String sourceDeviceName, String targetDeviceName,
            double[] fallbackCalibration)
    {
        Preconditions.checkNotNull(sourceDeviceName);
        Preconditions.checkNotNull(targetDeviceName);

        if (fallbackCalibration == null)
        {
            fallbackCalibration = DEFAULT_CALIBRATION;
        }

        // The lookup runs before the finished fetch is taken over, so a result arriving now helps
        // only later calls.
        double[] calibration = lookupCalibration(sourceDeviceName, targetDeviceName);

        /* take over the result of a finished asynchronous fetch into the
        in-memory cache */

        ListenableFuture<Calibration[]> fetch = pendingFetch;
        if (fetch != null && fetch.isDone())
        {
            try
            {
                Calibration[] calibrations = fetch.get();
                // Only the first fetched calibration is cached; an empty result leaves the table
                // unchanged.
                if (calibrations.length > 0) {
                    synchronized (multiHopCache)
                    {
                        // The fetched result is stored under its own device pair, the pair the
                        // fetch was started for.
                        multiHopCache.put(calibrations[0].getFromDevice().getName(), calibrations[0].getDevice().getName(), calibrations[0].getRawCalibration());
                    }
                }
            }
            catch (InterruptedException e)
            {
                log.warn("fetching multi hop calibration failed", e);
            }
            catch (ExecutionException e)
            {
                log.warn("fetching multi hop calibration failed", e);
            }
            // Cleared on failure too, and fetchStarted stays true, so a failed fetch is not
            // retried from here.
            pendingFetch = null;
        }

        if (calibration == null)
        {
            log.warn("Using fallback because device is not calibrated.");
            boolean known;
            synchronized (multiHopCache)
            {
                // Marking the pair means later lookups for it skip the disk and the report; a
                // calibration fetched meanwhile stays.
                known = multiHopCache.contains(sourceDeviceName, targetDeviceName);
                if (!known)
                {
                    multiHopCache.put(sourceDeviceName, targetDeviceName, UNCALIBRATED);
                }
            }
            // Needs batchReporter to be set, otherwise this throws a NullPointerException.
            if (!known)
            {
                batchReporter.reportUnknownCalibration(sourceDeviceName, targetDeviceName,
                        fallbackCalibration);
            }

            if (!fetchStarted)
            {
                pendingFetch = fetcher.fetchAsync(sourceDeviceName, targetDeviceName);
                fetchStarted = true;
            }
        }
        // For example, a first call for ("A", "B", null) with nothing cached or on disk marks the
        // pair, reports it, starts the fetch and returns DEFAULT_CALIBRATION. A second call finds
        // the marker, skips disk and report, and returns the fallback again.
        return calibration != null ? calibration : fallbackCalibration;
    }

    public Calibration[] fetchCalibrations(String sourceDeviceName, String targetDeviceName)
    {
        Preconditions.checkNotNull(diskCache, "diskCache must be set!");
        Preconditions.checkNotNull(fetcher, "calibrationRestFetcher must be set!");

        // Unlike getCalibration this blocks, and exceptions from the fetcher propagate to the
        // caller.
        Calibration[] calibrations = fetcher.fetch(sourceDeviceName, targetDeviceName);

        synchronized (diskCache)
        {
            diskCache.save(calibrations);
        }
        /* refresh the cached entries that got a fetched calibration */
        synchronized (multiHopCache)
        {
            for (Table.Cell<String, String, double[]> cell : multiHopCache.cellSet())
            {
                for (Calibration calibration : calibrations)
                {
                    // Only cells already in the table are updated, which also replaces an
                    // UNCALIBRATED marker with fetched values. Other pairs reach memory later
                    // through lookupCalibration's disk read.
                    if (cell.getColumnKey().equals(calibration.getDevice().getName()) &&
                            cell.getRowKey().equals(calibration.getFromDevice().getName()))
                    {
                        multiHopCache.put(calibration.getFromDevice().getName(), calibration.getDevice().getName(), calibration.getRawCalibration());
                    }
                }
            }
        }
        return calibrations;
    }

    public double[] lookupCalibration(String sourceDeviceName, String targetDeviceName)
    {
        Preconditions.checkNotNull(sourceDeviceName);
        Preconditions.checkNotNull(targetDeviceName);

        double[] calibration;
        if (sourceDeviceName.equals(targetDeviceName))
        {
            calibration = IDENTITY_MATRIX;
        }
        else
        {
            // Locks are taken as multiHopCache, then diskCache; fetchCalibrations releases
            // diskCache before taking multiHopCache, so the two never wait on each other in
            // opposite order.
            synchronized (multiHopCache)
            {
                calibration = multiHopCache.get(sourceDeviceName, targetDeviceName);
                if (calibration == null)
                {
                    /* ask disk persistent cache.
                       if multi hop calibrations exist these will be returned,
                       otherwise "null" signals just no calibration available */
                    Calibration[] calibrations;
                    synchronized (diskCache)
                    {
                        calibrations = diskCache.load(sourceDeviceName, targetDeviceName);
                    }
                    // An empty disk result leaves calibration null and caches nothing, so the disk
                    // is asked again next time unless getCalibration marks the pair.
                    if (calibrations.length > 0)
                    {
                        calibration = calibrations[0].getRawCalibration();
                        multiHopCache.put(sourceDeviceName, targetDeviceName, calibration);
                    }
                }
            }
            // The marker is compared by identity and turned back into null, so callers never
            // receive the empty array.
            if (calibration == UNCALIBRATED)
            {
                calibration = null;
            }
        }
        return calibration;
    }
}
