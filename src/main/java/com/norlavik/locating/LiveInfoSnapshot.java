/*
 * Holds one positioning result: filtered and unfiltered positions, candidate coordinates, score
 * maps and an accuracy. Collections are wrapped in unmodifiable views, and the constructor scans
 * scoreByCoordinate for its lowest and highest score. Unlike LiveInfo, getPosition returns the
 * filtered position.
 */
package com.norlavik.locating;

import com.norlavik.shared.Coordinate;
import com.norlavik.shared.FPoint;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;

/**
 * <p>
 * Information about the live positioning process.
 * </p>
 * 
 */
public final class LiveInfoSnapshot {
    private final Coordinate position;
    private final Coordinate positionUnfiltered;
    private final SortedMap<Double, Coordinate> scoreToCoordinate;
    private final Collection<Coordinate> candidates;
    private final Map<FPoint, Double> scoreByPoint;
    private final Map<Coordinate, Double> scoreByCoordinate;
    private final int accuracy;
    @SuppressWarnings("unused")
    private final double maxScore;
    @SuppressWarnings("unused")
    private final double minScore;
    public LiveInfoSnapshot(final Coordinate position,
            final Coordinate positionUnfiltered,
            final Map<Coordinate, Double> scoreByCoordinate,
            final Collection<Coordinate> candidates,
            final Map<FPoint, Double> scoreByPoint, final int accuracy,
            final SortedMap<Double, Coordinate> scoreToCoordinate) {
        this.position = position;
        this.positionUnfiltered = positionUnfiltered;
        this.scoreToCoordinate = scoreToCoordinate;
        // Views, not copies: changes to the caller's collections still show through;
        // scoreToCoordinate is kept unwrapped.
        this.candidates = Collections.unmodifiableCollection(candidates);
        this.scoreByPoint = Collections.unmodifiableMap(scoreByPoint);
        this.scoreByCoordinate = Collections.unmodifiableMap(scoreByCoordinate);
        this.accuracy = accuracy;
        // Empty scores leave min at Double.MAX_VALUE and max at 0; a null score throws on
        // unboxing.
        double min = Double.MAX_VALUE;
        double max = 0;
        for (final Double score : scoreByCoordinate.values()) {
            if (score > max) {
                max = score;
            }
            if (score < min) {
                min = score;
            }
        }
        this.maxScore = max;
        this.minScore = min;

    }

    /**
     * Callers get the read-only view and cannot add or remove candidates.
     */
    public Collection<Coordinate> getCandidates() {
        return candidates;
    }

    public Coordinate getPosition() {
        return position;
    }

    @Override
    public String toString() {
        // Labelled LiveInfo and prints only the positions and scoreByCoordinate.
        return "LiveInfo [position=" + position + ", positionUnfiltered="
                + positionUnfiltered + ", scoreByCoordinate="
                + scoreByCoordinate + "]";
    }

    public int getAccuracy() {
        return accuracy;
    }
}
