/*
 * Keeps every calibration as one JSON array in LibraryPreferences, reading the whole array on each
 * call and rewriting it on each save. save merges each given calibration into the stored array by
 * Calibration's ordering, replacing an equal one or inserting a new one, then writes the result
 * back. load reads the array and filters it by source and/or target device name.
 * readStoredCalibrations turns a missing value or any read or parse failure into an empty array,
 * so neither method ever sees null.
 */
package com.norlavik.calibration.cache;

import com.norlavik.model.Calibration;
import com.norlavik.model.Device;
import com.norlavik.service.LibraryPreferences;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonDiskCache implements DiskCache
{
    private static Logger log = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

    private final LibraryPreferences store;

    public JsonDiskCache(LibraryPreferences store)
    {
        this.store = store;
    }

    private Calibration[] readStoredCalibrations()
    {
        Calibration[] calibrations;
        try
        {
            String json = store.getCalibration();

            if (json == null)
            {
                calibrations = new Calibration[0];
            }
            else
            {
                calibrations = new ObjectMapper().readValue(
                        json, Calibration[].class);
                // Jackson maps a JSON null literal to null, hence this check.
                if (calibrations == null) calibrations = new Calibration[0];
            }
        }
        catch (Exception e)
        {
            calibrations = new Calibration[0];
        }
        return calibrations;
    }

    /**
     * Copies into a new array of the same runtime type. For example, a Calibration[3] enlarged to
     * 4 gives a Calibration[4] holding the three entries with a null last slot; a smaller size
     * truncates.
     */
    public static <T> T[] copyArray(T[] original, int enlargeTo)
    {
        return copyArrayAs(original, enlargeTo, (Class<? extends T[]>)original.getClass());
    }

    public static <T, U> T[] copyArrayAs(U[] original, int size, Class<? extends T[]> asClass)
    {
        T[] copy;
        // Any array class other than Object[] is created reflectively from its component type, so
        // the copy keeps the caller's element type.
        if (asClass.equals(Object[].class))
        {
            copy = (T[]) new Object[size];
        }
        else
        {
            copy = (T[]) Array.newInstance(asClass.getComponentType(), size);
        }
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, size));
        return copy;
    }

    @Override
    public void save(Calibration[] calibrations)
    {

        try
        {
            Calibration[] allCalibrations = readStoredCalibrations();

            // binarySearch needs a sorted array, so the stored order is not relied on.
            Arrays.sort(allCalibrations);
            for (Calibration calibration : calibrations)
            {
                // Suppose the store holds [X, Y] and an incoming calibration compares equal to Y.
                // The index is 1, Y is replaced in place, and the order holds. One equal to
                // neither gives a negative index, so the array grows to three and is re-sorted
                // before the next search.
                int index = Arrays.binarySearch(allCalibrations, calibration);
                if (index < 0)
                {
                    /* not previously stored. enlarge array and add value */
                    log.debug("Adding device {} to the cache.", calibration);

                    allCalibrations = copyArray(allCalibrations, allCalibrations.length + 1);
                    allCalibrations[allCalibrations.length-1] = calibration;
                    Arrays.sort(allCalibrations);
                }
                else
                {
                    log.debug("Replacing device {} in the cache at position {}.", calibration, index);
                    allCalibrations[index] = calibration;
                }
            }

            // An IOException here is logged and swallowed, so callers such as fetchCalibrations
            // are not told of it.
            String json = new ObjectMapper().writeValueAsString(allCalibrations);
            store.setCalibration(json);
        }
        catch (IOException e)
        {
            log.error("Error while writing. ", e);
        }
    }

    @Override
    public Calibration[] load(String source, String target)
    {
        Calibration[] calibrations = readStoredCalibrations();

        if (source == null && target == null)
        {
            /* no filter given: return every stored calibration */
        }
        /* Search for one specific calibration */
        else if (source != null && target != null)
        {
            // The probe has only the two devices set. A stored calibration matches if it compares
            // equal to the probe, and only that one is returned.
            Calibration request = new Calibration();
            request.setFromDevice(new Device(source));
            request.setDevice(new Device(target));

            Arrays.sort(calibrations);
            int index = Arrays.binarySearch(calibrations, request);
            if (index >= 0)
            {
                calibrations = new Calibration[] { calibrations[index] };
            }
            else
            {
                calibrations = new Calibration[0];
            }
        }
        /* Collect every calibration from a specific device that... */
        else if (source != null && target == null)
        {
            /* ...originate in this devices */
            List<Calibration> filtered = new ArrayList<Calibration>();
            for (Calibration c : calibrations)
            {
                if (source.equals(c.getFromDevice().getName()))
                {
                    filtered.add(c);
                }
            }

            // Either way, no match gives a zero-length array, never null.
            if (!filtered.isEmpty())
            {
                calibrations = filtered.toArray(new Calibration[0]);
            }
            else
            {
                calibrations = new Calibration[0];
            }
        }
        /* ...end in this device */
        else if (source == null && target != null)
        {
            List<Calibration> filtered = new ArrayList<Calibration>();
            for (Calibration c : calibrations)
            {
                if (target.equals(c.getDevice().getName()))
                {
                    filtered.add(c);
                }
            }
            if (!filtered.isEmpty())
            {
                calibrations = filtered.toArray(new Calibration[0]);
            }
            else
            {
                calibrations = new Calibration[0];
            }
        }
        return calibrations;
    }
}
