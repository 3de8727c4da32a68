package com.norlavik.observer;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An abstract implementation of the {@link Subscriber} that helps chaining publishing objects
 * together.
 * 
 * 
 * @param <T>
 *            The object type the subscriber expects from parent
 */
public abstract class ChainedSubscriber<T extends Packetizable<T>> implements Subscriber<T>
{
    /**
     * Copy-on-write so detach can iterate while other threads attach.
     */
    protected CopyOnWriteArrayList<Publisher<T>> parents     = Lists.newCopyOnWriteArrayList();

    public ChainedSubscriber(Publisher<T> parent)
    {
        // Subscribes during construction, before subclass fields are initialized, so a parent that
        // delivers right away may reach a half-built object.
        attach(parent);
    }

    /**
     * Unsubscribe the subscriber from all parents
     */
    public void detach()
    {
        for (Publisher<T> parent : parents)
        {
            // Removed from every parent before the list is cleared, so no parent keeps a
            // reference.
            parent.unsubscribe(this);
        }
        parents.clear();
    }

    /**
     * Subscribe the subscriber to the additional parent
     */
    public void attach(Publisher<T> parent)
    {
        // Rejects null before subscribing, so the parent list never holds null.
        Preconditions.checkArgument(parent != null, "Argument parent must not be null");
        parent.subscribe(this);
        parents.add(parent);
    }
}
