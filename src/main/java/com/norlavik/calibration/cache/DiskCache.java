/*
 * Persists calibrations and looks them up by source and target device.
 */
package com.norlavik.calibration.cache;

import com.norlavik.model.Calibration;

public interface DiskCache {

    public void save(Calibration[] calibrations);

    public Calibration[] load(String fromDevice, String toDevice);

}
