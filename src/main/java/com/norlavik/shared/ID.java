package com.norlavik.shared;

/**
 * An identifier as a key of per-id scores.
 */
public interface ID {
}
