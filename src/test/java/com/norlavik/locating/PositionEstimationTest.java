package com.norlavik.locating;

import static org.junit.Assert.assertEquals;

import com.norlavik.model.Calibration;
import com.norlavik.model.Device;
import com.norlavik.model.Fingerprint;
import com.norlavik.model.FingerprintPoint;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.Network;
import com.norlavik.model.Networktype;
import com.norlavik.model.Statistic;
import com.norlavik.shared.Coordinate;
import com.norlavik.util.ConcurrentSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The rules a located position rests on: the scorer's ordering, the median of the best points,
 * the Kalman filter's smoothing, and equal calibrations and interned sets hashing alike.
 */
public class PositionEstimationTest {

	/**
	 * One device shared by live and map statistics, so the scorer finds a statistic for it on both
	 * sides.
	 */
	private static final Device DEVICE = new Device("test-device");

	private static Network network(long bssid) {
		Network network = new Network();
		network.setBssid(bssid);
		network.setNetworktype(Networktype.WLAN);
		return network;
	}

	private static Fingerprint fingerprint(Network network, double mean) {
		Fingerprint fingerprint = new Fingerprint();
		fingerprint.setNetwork(network);
		Statistic statistic = new Statistic();
		statistic.setDevice(DEVICE);
		statistic.setFingerprint(fingerprint);
		statistic.setMean(mean);
		fingerprint.getStatistics().add(statistic);
		// The statistic is put both in the list and in the by-device map.
		fingerprint.getStatisticByDevice().put(DEVICE, statistic);
		return fingerprint;
	}

	private static FingerprintPoint point(int x, Fingerprint... fingerprints) {
		FingerprintPoint point = new FingerprintPoint();
		point.setFloor(new Floor());
		point.setMapPoint(new MapPoint(x, 0));
		for (Fingerprint fingerprint : fingerprints) {
			point.getFingerprintsByNetwork().put(fingerprint.getNetwork(), fingerprint);
		}
		return point;
	}

	@Test
	public void scorerRanksClosestSignalsFirstAndPointsWithoutCommonNetworksLast() {
		// Live signals are a at -50 and b at -70. Point 1000 is off by 1 on both and scores 1.0.
		// Point 2000 lacks b and pays the penalty, which still ranks it ahead of point 4000's 30
		// and 30. Point 9000 shares nothing and gets 1e10.
		Network a = network(1), b = network(2), c = network(3);
		DatabaseFingerprintSource map = new DatabaseFingerprintSource();
		map.fingerprintPoints.add(point(4000, fingerprint(a, -80), fingerprint(b, -40)));
		map.fingerprintPoints.add(point(9000, fingerprint(c, -50)));
		map.fingerprintPoints.add(point(1000, fingerprint(a, -51), fingerprint(b, -71)));
		map.fingerprintPoints.add(point(2000, fingerprint(a, -51)));
		MemoryFingerprintSource live = new MemoryFingerprintSource(null, 0);
		live.fingerprints.add(fingerprint(a, -50));
		live.fingerprints.add(fingerprint(b, -70));
		FingerprintScorer scorer = new FingerprintScorer();
		scorer.getConfig().setLiveDevice(DEVICE);

		List<Coordinate> scored = scorer.scoreCandidates(map, live);

		// a missing network costs the penalty, a point with no common network sorts last
		assertEquals(Arrays.asList(1000, 2000, 4000, 9000), Arrays.asList(scored.get(0).x,
				scored.get(1).x, scored.get(2).x, scored.get(3).x));
		assertEquals(1.0, scored.get(0).score, 1e-9);
		assertEquals(1e10, scored.get(3).score, 0);
	}

	@Test
	public void scorerWithAMapDeviceLeavesOutFingerprintsWithoutItsStatistic() {
		Network a = network(1);
		DatabaseFingerprintSource map = new DatabaseFingerprintSource();
		map.fingerprintPoints.add(point(1000, fingerprint(a, -51)));
		MemoryFingerprintSource live = new MemoryFingerprintSource(null, 0);
		live.fingerprints.add(fingerprint(a, -50));
		FingerprintScorer scorer = new FingerprintScorer();
		scorer.getConfig().setLiveDevice(DEVICE);
		// The fingerprints carry statistics only for DEVICE. With another map device none of them
		// count, so the point scores like one with no common network.
		scorer.getConfig().setMapDevice(new Device("map-device"));

		assertEquals(1e10, scorer.scoreCandidates(map, live).get(0).score, 0);
	}

	@Test
	public void medianTakesTheMiddleOfAnOddCountAndAveragesAnEvenCount() {
		MedianEstimator median = new MedianEstimator();

		// With three points, x is the median of 0, 300 and 600, and y the median of 900, 0 and
		// 500.
		assertEquals(new Coordinate(300, 500, 1), median.estimate(Arrays.asList(new Coordinate(0, 900, 1),
				new Coordinate(300, 0, 1), new Coordinate(600, 500, 1))));
		// the floor comes from the first four points; x and y from the points on that floor
		assertEquals(new Coordinate(150, 250, 1), median.estimate(Arrays.asList(new Coordinate(100, 200, 1),
				new Coordinate(0, 0, 0), new Coordinate(200, 300, 1), new Coordinate(900, 900, 3))));
		// two of the first four on each floor: the floor is one of theirs, not the one between
		assertEquals(new Coordinate(400, 400, 2), median.estimate(Arrays.asList(new Coordinate(100, 100, 0),
				new Coordinate(300, 300, 2), new Coordinate(200, 200, 0), new Coordinate(500, 500, 2))));
	}

	@Test
	public void kalmanFilterFollowsItsInput() {
		KalmanPositioner kalman = new KalmanPositioner();
		// Starts 8000 and 7000 away from the input. After 30 equal inputs the output must lie
		// within 20 of it.
		kalman.initialize(new Coordinate(10000, 10000, 0));
		Coordinate out = null;
		for (int i = 0; i < 30; i++) {
			out = kalman.filter(new Coordinate(2000, 3000, 0));
		}
		assertEquals(2000, out.x, 20);
		assertEquals(3000, out.y, 20);
		// A second jump, held to a wider tolerance of 100.
		for (int i = 0; i < 30; i++) {
			out = kalman.filter(new Coordinate(8000, 1000, 0));
		}
		assertEquals(8000, out.x, 100);
		assertEquals(1000, out.y, 100);
	}

	@Test
	public void equalCalibrationsAndEqualSetsHashAlike() {
		Calibration one = new Calibration();
		one.setDevice(DEVICE);
		one.setX1(1);
		Calibration other = new Calibration();
		other.setDevice(new Device("other-device"));
		other.setX1(1);
		// The devices differ and only one side sets X2, to -0.0f. They must still be equal and
		// hash alike.
		other.setX2(-0.0f);
		assertEquals(one, other);
		assertEquals(one.hashCode(), other.hashCode());

		ConcurrentSet<Integer> set = new ConcurrentSet<Integer>();
		set.add(7);
		// ConcurrentSet must equal a plain Set with the same elements and give the same hashCode.
		assertEquals(set, Collections.singleton(7));
		assertEquals(Collections.singleton(7).hashCode(), set.hashCode());
	}
}
