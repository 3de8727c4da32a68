/*
 * Builds the default wifi service pair: a broadcast publisher with no upstream source, and a pool
 * chained to that publisher. Both are created once in the constructor, and the getters hand out
 * those same objects.
 */
package com.norlavik.wifi;

import com.norlavik.observer.BroadcastPublisher;
import com.norlavik.observer.Publisher;
import com.norlavik.observer.Subscriber;

public class DefaultWifiServices extends WifiServices {
  BroadcastPublisher<WifiPacket> packetSource;

  WifiPool pool;

  public DefaultWifiServices() {

    // Upstream whose subscribe and unsubscribe do nothing, giving the broadcast publisher a parent
    // that never forwards anything.
    final Publisher<WifiPacket> noPublisher = new Publisher<WifiPacket>() {
      @Override
      public void subscribe(final Subscriber<WifiPacket> subscriber) {
        // this is a leaf publisher, so NOP for this.
      }

      @Override
      public void unsubscribe(final Subscriber<WifiPacket> listener) {
        // this is a leaf publisher, so NOP for this.
      }
    };

    this.packetSource = new BroadcastPublisher<WifiPacket>(noPublisher);

    // Passing packetSource makes it the publisher the pool chains to.
    this.pool = new WifiPool(this.packetSource);

  }

  @Override
  public BroadcastPublisher<WifiPacket> getPacketSource() {
    return this.packetSource;
  }

  @Override
  public WifiPool getPool() {
    return this.pool;
  }
}
