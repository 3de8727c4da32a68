package com.norlavik.library.callbacks;

import com.norlavik.library.model.Building;

import java.util.ArrayList;

/**
 * Receives the server's buildings; an empty list when they could not be fetched.
 */
public interface OnlineBuildingCallback {
    /**
     * An empty list is what a failed fetch delivers, so check for it before use.
     */
    void setOnlineBuildings(ArrayList<Building> buildings);
}
