/*
 * Keeps each element as both key and value of a ConcurrentHashMap. Single-element operations go
 * straight to the map. Bulk, equality, hashing, iteration and string operations go through the
 * map's key-set view. The view is transient and rebuilt after deserialization, so only the map is
 * serialized.
 */
package com.norlavik.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe {@link Set} backed by a {@link java.util.concurrent.ConcurrentHashMap}.  This has
 * identical memory consistency effects as {@link java.util.concurrent.ConcurrentHashMap}, so
 * operations on elements that occur before a concurrent insertion into the set happen-before
 * that insertion, which in turn happens-before all later operations.
 */
public class ConcurrentSet<E> extends AbstractSet<E> implements Serializable, Set<E> {
    private static final long serialVersionUID = 6990175794115639962L;

    private final ConcurrentHashMap<E, E> map;

    /**
     * Live view of the map's keys: removals made through it remove map entries.
     */
    private transient Collection<E> view;

    public ConcurrentSet() {
        this(new ConcurrentHashMap<E, E>());
    }

    public ConcurrentSet(ConcurrentHashMap<E, E> map) {
        if (!map.isEmpty()) {
            throw new IllegalArgumentException("Map is non-empty");
        }
        // The caller's map becomes the backing store itself, so later changes made through other
        // references to it show up in this set.
        this.map = map;
        this.view = map.keySet();
    }

    private void readObject(ObjectInputStream s) throws
            IOException, ClassNotFoundException {
        s.defaultReadObject();
        // defaultReadObject leaves the transient view null; without this line, every view-based
        // method would throw after deserialization.
        view = map.keySet();
    }

    public E addIfAbsent(E o) {
        // Returns the element already present that equals o, or null when o was inserted. Null
        // elements throw, because ConcurrentHashMap rejects null keys.
        return map.putIfAbsent(o, o);
    }

    @Override
    public boolean add(E o) {
        // Replaces a stored equal element with o and then returns false; returns true only when no
        // equal element was present.
        return map.put(o, o) == null;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    @Override
    public boolean containsAll(Collection<?> coll) {
        return view.containsAll(coll);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || view.equals(o);
    }

    @Override
    public int hashCode() {
        return view.hashCode();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        // The key-set iterator is weakly consistent and never throws
        // ConcurrentModificationException during concurrent updates.
        return view.iterator();
    }

    @Override
    public boolean remove(Object o) {
        return map.remove(o) != null;
    }

    @Override
    public boolean removeAll(Collection<?> coll) {
        return view.removeAll(coll);
    }

    @Override
    public boolean retainAll(Collection<?> coll) {
        return view.retainAll(coll);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public Object[] toArray() {
        return view.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return view.toArray(a);
    }

    @Override
    public String toString() {
        return view.toString();
    }
}
