package com.norlavik.locating;

import java.io.Serializable;

/**
 * <p>
 * Marker interface for things that are serializable.
 * </p>
 * 
 */
public interface SerializableMarker extends Serializable {
}
