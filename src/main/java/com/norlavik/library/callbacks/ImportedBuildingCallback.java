package com.norlavik.library.callbacks;

import com.norlavik.library.model.Building;

import java.util.ArrayList;

/**
 * Receives the buildings of the map files on the device.
 */
public interface ImportedBuildingCallback {
    /**
     * Each building here is made from a map file on the device.
     */
    void setImportedBuildings(ArrayList<Building> buildings);
}
