package com.norlavik.shared;

/**
 * A fingerprint point as a key of per-point scores.
 */
public interface FPoint {
}
