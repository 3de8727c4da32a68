package com.norlavik.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The set of interval parameters used for localization and tracking.
 * 
 */
public final class LocalizationParameters implements Parcelable {
  /**
   * Parcelable requires a static CREATOR. It rebuilds instances through the private Parcel
   * constructor.
   */
  public static final Parcelable.Creator<LocalizationParameters> CREATOR = new Creator<LocalizationParameters>() {
    @Override
    public LocalizationParameters createFromParcel(Parcel source) {
      return readFromParcel(source);
    }

    @Override
    public LocalizationParameters[] newArray(int size) {
      return createArray(size);
    }

    public LocalizationParameters[] createArray(int size) {
      return new LocalizationParameters[size];
    }

    public LocalizationParameters readFromParcel(Parcel source) {
      return new LocalizationParameters(source);
    }
  };

  /**
   * The defaults are in milliseconds: 5000 is 5 s, 3 * 60 * 1000 is 180000 (3 min), and 30 * 60 *
   * 1000 is 1800000 (30 min).
   */
  private int positionUpdateInterval = 5000;
  private int trackingInterval = 3 * 60 * 1000; // 3 minutes
  private int batchPushInterval = 30 * 60 * 1000; // 30 minutes

  public LocalizationParameters() {
  }

  /**
   * Fields are read in the same order writeToParcel writes them: position, tracking, batch push.
   * Changing one order means changing the other.
   */
  private LocalizationParameters(Parcel source) {
    positionUpdateInterval = source.readInt();
    trackingInterval = source.readInt();
    batchPushInterval = source.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The interval with which the current bulk of tracking data is pushed.
   */
  public int getBatchPushInterval() {
    return batchPushInterval;
  }

  /**
   * The interval with which callbacks for location changes are generated.
   */
  public int getPositionUpdateInterval() {
    return positionUpdateInterval;
  }

  /**
   * The interval to use when building tracking data.
   */
  public int getTrackingInterval() {
    return trackingInterval;
  }

  /**
   * Specify the interval with which the current bulk of tracking data is
   * pushed.
   * 
   * @param ms time frame in milliseconds
   * @return itself
   */
  public LocalizationParameters setBatchPushInterval(int ms) {
    // None of the setters checks its range, so zero or negative values are stored as given. An int
    // holds at most about 24.8 days in milliseconds.
    batchPushInterval = ms;
    return this;
  }

  /**
   * Specify the interval with which callbacks for location changes are
   * generated.
   * 
   * @param ms time frame in milliseconds
   * @return itself
   */
  public LocalizationParameters setPositionUpdateInterval(int ms) {
    positionUpdateInterval = ms;
    return this;
  }

  /**
   * Specify the tracking interval used to build tracking data.
   * 
   * @param ms time frame in milliseconds
   * @return itself
   */
  public LocalizationParameters setTrackingInterval(int ms) {
    trackingInterval = ms;
    return this;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(positionUpdateInterval);
    dest.writeInt(trackingInterval);
    dest.writeInt(batchPushInterval);
  }
}
