package com.norlavik.localization;

/**
 * A filter over located coordinates, as named in the locater's options.
 */
public interface CoordinateFilter {
}
