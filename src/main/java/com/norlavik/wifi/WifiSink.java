/*
 * Marks a wifi packet publisher; it adds no methods of its own.
 */
package com.norlavik.wifi;

import com.norlavik.observer.Publisher;

public interface WifiSink extends Publisher<WifiPacket> {

}
