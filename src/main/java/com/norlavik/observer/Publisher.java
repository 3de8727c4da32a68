package com.norlavik.observer;

/**
 * Interface for publishers. Publishers feed new information objects to their subscribers
 * whenever a new object is available.
 * 
 */
public interface Publisher<T extends Packetizable<T>>
{
    /**
     * Subscribe the given subscriber to the publisher.
     */
    void subscribe(Subscriber<T> subscriber);

    /**
     * Unsubscribe the given subscriber from the publisher.
     */
    void unsubscribe(Subscriber<T> subscriber);
}
