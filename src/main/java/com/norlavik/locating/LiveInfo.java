/*
 * Holds one positioning result: filtered and unfiltered positions, candidates, neighbours and
 * several score maps. The constructor wraps the collections in unmodifiable views and scans
 * scoreByCoordinate for its lowest and highest score. getPosition returns the unfiltered position.
 */
package com.norlavik.locating;

import com.norlavik.shared.Coordinate;
import com.norlavik.shared.FPoint;
import com.norlavik.shared.ID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * <p>
 * Information about the live positioning process.
 * </p>
 * 
 */
public final class LiveInfo {
	private final Coordinate position;
	private final Coordinate positionUnfiltered;
	private Coordinate bestPosition;
	private final SortedMap<Double, Coordinate> scoreToCoordinate;
	@SuppressWarnings("unused")
	private final Map<ID, Double> scoresById;
	private final Collection<Coordinate> candidates;
	private final Map<FPoint, Double> scoreByPoint;
	private final Map<Coordinate, Double> scoreByCoordinate;
	private final Collection<Coordinate> neighbours;
	private final int accuracy;
	@SuppressWarnings("unused")
	private final double maxScore;
	@SuppressWarnings("unused")
	private final double minScore;

	public LiveInfo() {
		// Default state: both positions at (10000, 10000, 0), empty collections, no best position
		// and accuracy 0.
		this(new Coordinate(10000, 10000, 0), new Coordinate(10000, 10000, 0), new HashMap<Coordinate, Double>(), new ArrayList<Coordinate>(), new ArrayList<Coordinate>(), new HashMap<FPoint, Double>(), new HashMap<ID, Double>(), null, 0, new TreeMap<Double, Coordinate>());
	}

	public LiveInfo(final Coordinate position, final Coordinate positionUnfiltered, final Map<Coordinate, Double> scoreByCoordinate, final Collection<Coordinate> neighbours, final Collection<Coordinate> candidates, final Map<FPoint, Double> scoreByPoint,
			final HashMap<ID, Double> scoresById, final Coordinate bestPosition, final int accuracy, final SortedMap<Double, Coordinate> scoreToCoordinate) {
		this.position = position;
		this.positionUnfiltered = positionUnfiltered;
		this.bestPosition = bestPosition;
		this.scoreToCoordinate = scoreToCoordinate;
		// These are views, not copies: later changes to the caller's maps still show through.
		// scoreToCoordinate is stored without a wrapper.
		this.scoresById = Collections.unmodifiableMap(scoresById);
		this.candidates = Collections.unmodifiableCollection(candidates);
		this.scoreByPoint = Collections.unmodifiableMap(scoreByPoint);
		this.scoreByCoordinate = Collections.unmodifiableMap(scoreByCoordinate);
		this.neighbours = Collections.unmodifiableCollection(neighbours);
		this.accuracy = accuracy;
		// min starts at Double.MAX_VALUE and max at 0, so an empty map leaves them there and
		// negative scores never lower max; e.g. scores {2.5, 7.0} give min 2.5, max 7.0.
		double min = Double.MAX_VALUE;
		double max = 0;
		// A null score throws NullPointerException when unboxed for the comparison.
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

	public Coordinate getPosition() {
		// Returns positionUnfiltered, not position.
		return positionUnfiltered;
	}

	@Override
	public String toString() {
		// Only the positions and scoreByCoordinate are printed.
		return "LiveInfo [position=" + position + ", positionUnfiltered=" + positionUnfiltered + ", scoreByCoordinate=" + scoreByCoordinate + "]";
	}

}
