package com.norlavik.observer;

/**
 * Interface for subscribers of a {@link Publisher}
 * 
 * @param <T> The type of Objects the Subscriber accepts
 */
public interface Subscriber<T extends Packetizable<T>>
{
    /**
     * Accept a packet from a Publisher
     */
    boolean accept(T packet);
}
