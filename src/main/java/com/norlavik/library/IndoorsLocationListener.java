package com.norlavik.library;

import com.norlavik.library.callbacks.LoadingBuildingCallback;
import com.norlavik.library.model.Building;
import com.norlavik.shared.Coordinate;

/**
 * This interface provides methods that the library uses to communicate location changes to a
 * host.
 */
public interface IndoorsLocationListener extends IndoorsError, LoadingBuildingCallback {
  /**
   * {@inheritDoc}
   */
  @Override
  void buildingLoaded(Building building);

  /**
   * The callback is invoked as soon as a new floor is loaded.
   *
   * @param floorNumber a floor number that might be negative for levels below ground
   * @param floorName its associated floor name
   */
  void changedFloor(int floorNumber, String floorName);

  /**
   * Called for a CLIENT_LEFT_BUILDING message with the building read from it. When dispatched
   * through IndoorsLocationAdapter, it runs on the main thread.
   */
  void leftBuilding(Building building);

  /**
   * {@inheritDoc}
   */
  @Override
  void loadingBuilding(int progress);

  /**
   * The callback is invoked as soon as a new orientation update is available.
   *
   * @param degree is floating point representation of a degree.
   */
  void orientationUpdated(float degree);

  /**
   * The callback is invoked as soon as a new position is available.
   *
   * @param coordinate the new coordinate
   * @param accuracy   location accuracy
   */
  void positionUpdated(Coordinate coordinate, int accuracy);
}
