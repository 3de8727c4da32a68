/*
 * Runs the locating loop on its own thread: a subclass's locateStep paces each round, after which
 * the live source reloads and, when an update is pending, map data is awaited, loaded and the
 * position filters re-initialized. Live networks unknown to the map are dropped, candidates are
 * scored and the decision rule picks one point, which passes through the position filters in
 * order. The point is published with up to five top candidates and a search radius. run checks the
 * options first, and a missing scoring strategy, live device or decision rule ends the thread with
 * an exception.
 */
package com.norlavik.locating;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.norlavik.distance.EuclideanDistance;
import com.norlavik.localization.CoordinateFilter;
import com.norlavik.model.Network;
import com.norlavik.service.rest.batch.BatchReporter;
import com.norlavik.shared.Coordinate;
import com.norlavik.shared.FPoint;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This thread repeatedly updates its fingerprint sources, scores all candidate
 * points and finally decides on one of them as its result. The result position
 * is then filtered before being published as a "liveinfo" event.
 * 
 */
public abstract class LocatingThread extends Thread {
	/**
	 * Holds the options used by the locater.
	 */
	public static class LocaterOptions implements SerializableMarker,
			Serializable {
		private static final long serialVersionUID = -2212205612977656900L;
		public ScoringStrategy scoringStrategy;
		public List<CoordinateFilter> filters = new ArrayList<CoordinateFilter>();
		public List<PositionFilter> positionFilters = new ArrayList<PositionFilter>();
		public List<Integer> ignoredFloors = Lists.newArrayList();
		public CoordinateEstimator decisionRule;
		protected final PropertyChangeSupport listeners = new PropertyChangeSupport(
				this);
		public int timeoutMs;

		@Override
		public String toString() {
			return "LocaterOptions ["
					+ (scoringStrategy != null ? "scoringStrat="
							+ scoringStrategy + ", " : "")
					+ (filters != null ? "filters=" + filters + ", " : "")
					+ (decisionRule != null ? "decisionRule=" + decisionRule
							: "") + "]";
		}

	}

	private static final Logger log = LoggerFactory
			.getLogger(LocatingThread.class);
	/**
	 * Set by stop or on interrupt; checked at the top of each round, so a round already under way
	 * runs on to its next check.
	 */
	public volatile boolean stopRequested = false;
	/**
	 * Starts true, so the first round waits for map data, loads it and initializes the filters
	 * before any position is filtered; getAndSet clears it so each request is handled once.
	 */
	private AtomicBoolean updatePending = new AtomicBoolean(true);
	protected final PropertyChangeSupport listeners = new PropertyChangeSupport(
			this);
	/**
	 * Takes the planar distance to each candidate (z set to 0) as the square root of the metric's
	 * result, sorts ascending and returns the second largest, floored at 2000: with 5 candidates
	 * that is distances[3], and with fewer than two the result is 2000.
	 */
	private int searchRadius(Coordinate pos, List<Coordinate> candidates) {
		double l[] = { pos.x, pos.y, 0 };
		double distances[] = new double[candidates.size()];
		int i = 0;
		for (Coordinate candidate : candidates) {
			double c2[] = { candidate.x, candidate.y, 0 };
			distances[i] = Math.sqrt(metric.distance(l, c2));
			i++;
		}
		Arrays.sort(distances);
		// second largest distance, but at least 2000
		return candidates.size() - 2 >= 0 ? Math.max(2000,
				(int) distances[candidates.size() - 2]) : 2000;
	}

	public final EuclideanDistance metric = new EuclideanDistance();
	protected final LocaterOptions options;

	public final FingerprintSource mapSource;
	public final FingerprintSource liveSource;

	public LocatingThread(LocaterOptions options, FingerprintSource mapScanner,
			FingerprintSource liveScanner) {
		this.options = options;
		this.mapSource = mapScanner;
		this.liveSource = liveScanner;
	}

	private void validateOptions() {
		if (options.scoringStrategy == null)
			throw new IllegalStateException("scoring strategy must be set");
		Preconditions.checkNotNull(options.scoringStrategy.getDevicePair().getLiveDevice(),
				"a live device must be set");
		if (options.decisionRule == null)
			throw new IllegalStateException("decision rules must be set");
	}

	protected Coordinate applyFilters(Coordinate p) {
		for (PositionFilter filter : options.positionFilters) {
			p = filter.filter(p);
		}
		return p;
	}

	public AtomicBoolean getUpdatePending() {
		return updatePending;
	}

	public void addListener(String propertyName, PropertyChangeListener l) {
		listeners.addPropertyChangeListener(propertyName, l);
	}

	/**
	 * Each filter is initialized with the position of a fresh LiveInfo, so smoothing history from
	 * before the map update is dropped.
	 */
	protected void resetFilters() {
		for (PositionFilter filter : options.positionFilters) {
			filter.initialize(new LiveInfo().getPosition());
		}
	}

	protected void waitForMapData() throws InterruptedException {
		// Polls every 500 ms until the map source reports a successful reset. An interrupt ends
		// the loop silently, and if it arrives during sleep, Thread.sleep throws
		// InterruptedException instead.
		while (!mapSource.reset() && !Thread.currentThread().isInterrupted()) {
			Thread.sleep(500);
		}
	}
	protected abstract void locateStep() throws InterruptedException;

	@Override
	public void run() {
		log.info("Started Locater");
		// run executes on this thread, so the raised priority applies to the locating loop itself.
		Thread.currentThread().setPriority(MAX_PRIORITY);
		this.validateOptions();
		log.info("Using LocaterOptions={}", options);
		LiveInfoSnapshot previous = null;
		while (!this.stopRequested) {
			try {
				locateStep();
			} catch (InterruptedException e) {
				stopRequested = true;
				return;
			}
			/*
			 * Load data after the step; finish if that fails
			 */
			if (!this.liveSource.load()) {
				log.info("Unable to update live fingerprints data - finishing.");
				break;
			}

			/*
			 * Reset filters if updating pending
			 */
			if (this.getUpdatePending().getAndSet(false)) {
				try {
					waitForMapData();
				} catch (InterruptedException e1) {
					return;
				}
				resetFilters();
				mapSource.load();
			}

			// Apply offset
			this.liveSource.applyOffset(1.0);

			// An interrupt that arrived during loading ends the loop here, before any scoring.
			if (Thread.currentThread().isInterrupted()) {
				this.stopRequested = true;
				break;
			}
			// Scoring runs only when at least one live network also appears in the map; otherwise
			// the round publishes nothing.
			boolean hasIntersectingNetworks = false;
			for (Network n : this.liveSource.getNetworks()) {
				if (this.mapSource.getNetworks().contains(n)) {
					hasIntersectingNetworks = true;
					break;
				}
			}

			if (hasIntersectingNetworks) {
				// Live networks missing from the map are removed before scoring and passed to the
				// batch reporter.
				Collection<Network> toBeRemoved = this.liveSource
						.removeUnknownNetworks(this.mapSource.getNetworks());
				BatchReporter.instance.reportUnknownNetworks(toBeRemoved);

				// find scores for every point
				List<Coordinate> scored = this.options.scoringStrategy
						.scoreCandidates(mapSource, liveSource);
				log.debug("Calculated {} coordinates", scored.size());
				// With one or no scored coordinate nothing is published this round.
				if (scored.size() > 1) {

					Map<Coordinate, Double> result = new HashMap<Coordinate, Double>(
							this.mapSource.getFingerprintPoints().size());
					// tm is keyed by score, so points with equal scores keep only the last one,
					// while result keeps every point by coordinate.
					TreeMap<Double, Coordinate> tm = new TreeMap<Double, Coordinate>();
					for (Coordinate point : scored) {
						result.put(point, point.score);
						tm.put(point.score, point);
					}

					Map<FPoint, Double> probabilities = new HashMap<FPoint, Double>();

					Coordinate modal = this.options.decisionRule.estimate(scored);
					log.debug("Decided on point {}", modal);
					if (modal == null) {
						// abort - current result too bad
						log.debug("Omitting very bad result");
						// Skipping leaves previous unchanged, so the next event's old value is
						// still the last published snapshot.
						continue;
					}

					// filter position
					Coordinate filtered = applyFilters(modal);
					
					// The check uses the filtered floor; on a match, the published x and y come
					// from the unfiltered point and z becomes Integer.MAX_VALUE.
					if (this.options.ignoredFloors.contains(filtered.z)) {
						// on ignored floor, thus synthesize a pure 2d coordinate
						filtered = new Coordinate(modal.x, modal.y, Integer.MAX_VALUE);
					}

					// The first up to five scored points: 3 points give subList(0, 3) and 10 give
					// subList(0, 5); size is above 1 here, so the end is at least 2.
					List<Coordinate> topCandidates = scored.subList(0,
							Math.min(4, scored.size() - 1) + 1);
					LiveInfoSnapshot current = new LiveInfoSnapshot(filtered,
							modal, result, topCandidates, probabilities,
							searchRadius(filtered, topCandidates), tm);
					// PropertyChangeSupport skips the event when old and new are equal and
					// non-null; listeners run on this thread before the loop continues.
					listeners.firePropertyChange("liveinfo", previous, current);
					if (Thread.currentThread().isInterrupted()) {
						this.stopRequested = true;
						return;
					}
					previous = current;
				}
			}
		}
	}
}
