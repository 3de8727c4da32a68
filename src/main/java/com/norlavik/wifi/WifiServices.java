/*
 * Holds the process-wide services instance, created reflectively from DefaultWifiServices when the
 * class loads; any failure there is rethrown as a RuntimeException.
 */
package com.norlavik.wifi;

import com.norlavik.observer.BroadcastPublisher;

public abstract class WifiServices {

  public static WifiServices INSTANCE;
  static {
    try {
      INSTANCE = (WifiServices) Class.forName("com.norlavik.wifi.DefaultWifiServices").newInstance();
    } catch (final Exception e) {
      throw new RuntimeException(e);
    }
  }

  public abstract BroadcastPublisher<WifiPacket> getPacketSource();

  public abstract WifiPool getPool();
}
