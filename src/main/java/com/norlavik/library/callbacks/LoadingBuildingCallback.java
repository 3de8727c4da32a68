package com.norlavik.library.callbacks;

import com.norlavik.library.IndoorsException;
import com.norlavik.library.model.Building;

/**
 * Progress of loading a building, then the building with its floors and tiles.
 */
public interface LoadingBuildingCallback {
    /**
     * The loading message sent before a map is opened carries a progress of 0.
     */
    void loadingBuilding(int progress);

    void buildingLoaded(Building building);

    /**
     * Loading stops here; no buildingLoaded follows for this request.
     */
    void onError(IndoorsException exception);
}
