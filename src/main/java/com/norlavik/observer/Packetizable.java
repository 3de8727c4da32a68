package com.norlavik.observer;

import com.a.b.f;

/**
 * Items that can be ordered and turned into a wire packet.
 */
public interface Packetizable<T> extends Comparable<T>
{
    f toPacket();
}
