package com.norlavik.locating;

/**
 * Filters LiveInfo items.
 */
public interface LiveInfoFilter {
    /**
     * Returns a snapshot built from the input.
     */
    LiveInfoSnapshot filter(LiveInfoSnapshot info);
}
