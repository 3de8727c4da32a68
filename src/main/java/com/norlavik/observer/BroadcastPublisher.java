/*
 * Its constructor subscribes it to the parent through ChainedSubscriber's attach, so broadcasters
 * can be chained into a tree.
 */
package com.norlavik.observer;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Broadcast publisher. Broadcasts whatever it receives from its parent to its
 * children.
 */
public class BroadcastPublisher<T extends Packetizable<T>> extends ChainedSubscriber<T> implements Publisher<T>
{
    private static final Logger LOG = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

    CopyOnWriteArrayList<Subscriber<T>> subscribers = new CopyOnWriteArrayList<Subscriber<T>>();

    public BroadcastPublisher(Publisher<T> parent)
    {
        super(parent);
    }

    @Override
    public void subscribe(Subscriber<T> subscriber)
    {
        subscribers.add(subscriber);
    }

    @Override
    public boolean accept(T t)
    {
        // Delivery iterates a snapshot of the copy-on-write list, so subscribe and unsubscribe may
        // run meanwhile. Each subscriber's own result is ignored; false only means nobody was
        // subscribed.
        boolean delivered;
        if (subscribers.size() == 0)
        {
            delivered = false;
        }
        else
        {
            for (Subscriber<T> s : subscribers)
            {
                s.accept(t);
            }
            delivered = true;
        }
        return delivered;
    }

    @Override
    public void unsubscribe(Subscriber<T> subscriber)
    {
        subscribers.remove(subscriber);
    }
}
