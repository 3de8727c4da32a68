package com.norlavik.library.callbacks;

import com.norlavik.library.model.Zone;

import java.util.ArrayList;

/**
 * Receives a building's zones; an empty list on an error.
 */
public interface ZoneCallback {
    /**
     * An empty list is also how an error arrives, so it need not mean the building has no zones.
     */
    void setZones(ArrayList<Zone> zones);
}
