/*
 * Scores each map fingerprint point against live scan fingerprints and returns copies of the
 * points' coordinates sorted by score. For each point, every live fingerprint is paired with the
 * point's fingerprint for the same network; a live and a map statistic are chosen by the
 * configured devices, the live mean is mapped through the calibration polynomial for that device
 * pair, and the metric is applied to it and the map mean. The score is the root of the mean
 * distance. The config also serves as the scorer's device pair.
 */
package com.norlavik.locating;

import com.norlavik.calibration.cache.CalibrationManager;
import com.norlavik.model.Device;
import com.norlavik.model.Fingerprint;
import com.norlavik.model.FingerprintPoint;
import com.norlavik.model.Statistic;
import com.norlavik.shared.Coordinate;
import com.norlavik.util.Statistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FingerprintScorer implements ScoringStrategy {

	private static final long serialVersionUID = 3388628930962795617L;

	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	/**
	 * Volatile so that scoring threads see a config replaced from another thread.
	 */
	private volatile ScorerConfig config = new ScorerConfig();

	public ScorerConfig getConfig() {

		return config;
	}

	@Override
	public List<Coordinate> scoreCandidates(final FingerprintSource mapSource, final FingerprintSource liveSource) {
		final long ts1 = System.nanoTime();
		int count = 0;
		int err = 0;
		// The metric and map device are read once, so one pass uses the same settings for every
		// point.
		final ScalarMetric metric = config.distance;
		final List<Coordinate> scoredPoints = new ArrayList<Coordinate>();
		final Device mapDevice = config.getMapDevice();
		for (final FingerprintPoint fpPoint : mapSource.getFingerprintPoints()) {
			double sum = 0;
			int n = 0;
			for (final Fingerprint liveFp : liveSource.getFingerprints()) {
				// A live fingerprint without a statistic for the live device is skipped and adds
				// nothing to sum or n.
				final Statistic liveS = liveFp.getStatisticByDevice().get(config.getLiveDevice());
				if (liveS == null) {
					log.debug("liveStatistic is null");
					continue;
				}
				final Fingerprint mapFp = fpPoint.getFingerprintsByNetwork().get(liveFp.getNetwork());
				if (mapFp != null) {
					if (mapFp.getStatistics().isEmpty()) {
						log.debug("empty fingerprint found");
						continue;
					}
					Statistic mapS;
					if (mapDevice != null) {
						mapS = mapFp.getStatisticByDevice().get(mapDevice);
						// A fingerprint the map device has no statistic in counts as empty.
						if (mapS == null) {
							continue;
						}
					} else {
						// With no map device set, a fixed device name is tried first, then the
						// fingerprint's first statistic.
						mapS = mapFp.getStatisticByDevice().get(new Device("pc:tl_wn722n"));
						if (mapS == null) {
							mapS = mapFp.getStatistics().get(0);
						}
					}
					// Calibration coefficients are looked up by live and map device names, with
					// the default used when no pair is stored.
					final double[] corrections = CalibrationManager.INSTANCE.getCalibration(liveS.getDevice().getName(), mapS.getDevice().getName(), CalibrationManager.DEFAULT_CALIBRATION);
					final double mappedMeanWithMapDevice = Statistics.evaluatePolynomial(liveS.getMean().doubleValue(), corrections);
					final double distance = metric.apply(mappedMeanWithMapDevice, mapS.getMean());

					sum += distance;
					n++;
					count++;
				} else {
					// A network missing from this point adds the penalty to sum but not to n; e.g.
					// distances 4 and 6 plus one missing network give sqrt((4+6+20)/2)≈3.87
					// instead of sqrt(5)≈2.24.
					sum += config.getMissingValue();
				}
			}
			final double score;
			if (n == 0) {
				// No matched network means nothing to divide by, so the point gets a fixed large
				// score and is counted in err.
				score = 1e10;
				err++;
			} else {
				score = Math.sqrt(sum / n);
			}
			final Coordinate scored = new Coordinate(fpPoint.getCoordinate());
			scored.score = score;
			scoredPoints.add(scored);
		}
		log.debug("Calculated, from " + liveSource.getFingerprints().size() + "networks, matches:" + count + " count-fpp-zeromatches: " + err + " WLANs took " + (System.nanoTime() - ts1) + " ns.");
		Collections.sort(scoredPoints, Coordinate.COMPARATOR_BY_SCORE);
		return scoredPoints;
	}

	@Override
	public DevicePair getDevicePair() {
		// The config itself is the device pair, so the devices used in scoring are the ones
		// callers get here.
		return getConfig();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + (config != null ? config : "") + "]";
	}

	public static class ScorerConfig extends DevicePair {
		private static final long serialVersionUID = -6502465961120256769L;
		public volatile PowerDistance distance = new PowerDistance();
		/**
		 * Default penalty added for each network a map point lacks.
		 */
		private volatile double missingValue = 20;

		public double getMissingValue() {
			return missingValue;
		}

		@Override
		public String toString() {
			return (distance != null ? "distance=" + distance + ", " : "") + "missingValue=" + missingValue;
		}
	}

}
