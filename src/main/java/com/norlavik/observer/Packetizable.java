/*
 * Values that convert to a protobuf message and can be ordered.
 */
package com.norlavik.observer;

import com.google.protobuf.MessageLite;

public interface Packetizable<T> extends Comparable<T>
{
    MessageLite toPacket();
}
