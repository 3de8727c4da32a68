/*
 * Retrieves the calibrations for a source-to-target device pair, either as a blocking call or as a
 * ListenableFuture.
 */
package com.norlavik.calibration.cache;

import com.google.common.util.concurrent.ListenableFuture;
import com.norlavik.model.Calibration;

public interface CalibrationFetcher
{

    Calibration[] fetch(String source, String target);

    /**
     * Fetch calibrations asynchronously
     */
    ListenableFuture<Calibration[]> fetchAsync(String fromDevice, String toDevice);

}
