package com.norlavik.calibration.cache;

import com.a.a.d.a.f;
import com.norlavik.model.Calibration;

/**
 * Retrieves calibrations for a device pair from a remote source.
 */
public interface CalibrationFetcher
{

    Calibration[] fetch(String source, String target);

    /**
     * Fetch calibrations asynchronously
     */
    f<Calibration[]> fetchAsync(String fromDevice, String toDevice);

}
