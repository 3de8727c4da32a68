/*
 * Builds live fingerprints in memory from recent Wi-Fi packets of a WifiPool reservation. load
 * clears all data, then turns each packet into a network, fingerprint, device and statistic;
 * interning sets merge equal objects so that packets sharing them share one instance, and each
 * packet becomes a measurement of its statistic. Then every statistic is computed.
 * removeUnknownNetworks and applyOffset work on the loaded data afterwards, while fingerprint
 * points are not supported.
 */
package com.norlavik.locating;

import com.norlavik.util.ConcurrentSet;
import com.norlavik.util.Statistics;
import com.norlavik.model.Device;
import com.norlavik.model.Fingerprint;
import com.norlavik.model.FingerprintPoint;
import com.norlavik.model.Measurement;
import com.norlavik.model.MeasurementId;
import com.norlavik.model.Network;
import com.norlavik.model.Networktype;
import com.norlavik.model.Statistic;
import com.norlavik.wifi.WifiPacket;
import com.norlavik.wifi.WifiPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryFingerprintSource implements FingerprintSource {
	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	Set<Network> networks = new HashSet<Network>();
	ArrayList<Fingerprint> fingerprints = new ArrayList<Fingerprint>();
	Set<Device> devices = new HashSet<Device>();
	public ArrayList<Statistic> statistics = new ArrayList<Statistic>();
	List<Measurement> measurements = new ArrayList<Measurement>();
	
	/**
	 * Time window in milliseconds, used both to reserve the pool and to fetch packets on each
	 * load.
	 */
	protected final int rangeMillis;

	private final WifiPool.Reservation reservation;

	public MemoryFingerprintSource(final WifiPool pool, final int rangeMillis) {
		this.rangeMillis = rangeMillis;
		// With no pool the reservation stays null, and load then throws a NullPointerException at
		// fetchRecent.
		if (pool == null) {
			log.warn("WifiPool is null. Next access will result in exception");
			this.reservation = null;
		} else {
			this.reservation = pool.reserve(rangeMillis);
		}
	}

	private boolean loadFromPool() {
		final ConcurrentSet<Network> networksInterner = new ConcurrentSet<Network>();
		final ConcurrentSet<Fingerprint> fingerprintsInterner = new ConcurrentSet<Fingerprint>();
		final ConcurrentSet<Device> devicesInterner = new ConcurrentSet<Device>();
		final ConcurrentSet<Statistic> statisticsInterner = new ConcurrentSet<Statistic>();
		// Interning sets are local, so merging happens only within one load.
		for (WifiPacket p : reservation.fetchRecent(rangeMillis)) {
			Network network = new Network();
			network.setBssid(p.bssid);
			network.setNetworktype(Networktype.WLAN);
			// addIfAbsent returns null for a first occurrence; the new object is then kept as the
			// canonical one.
			Network knownNetwork = networksInterner.addIfAbsent(network);
			if (knownNetwork == null) {
				knownNetwork = network;
			}
			Fingerprint fingerprint = new Fingerprint();
			fingerprint.setNetwork(knownNetwork);
			// addIfAbsent returns the stored equal fingerprint if there is one, and the packet
			// then uses that instance.
			final Fingerprint knownFingerprint = fingerprintsInterner.addIfAbsent(fingerprint);
			if (knownFingerprint != null) {
				fingerprint = knownFingerprint;
			}
			Device device = new Device();
			device.setName(p.source);
			final Device knownDevice = devicesInterner.addIfAbsent(device);
			if (knownDevice != null) {
				device = knownDevice;
			}
			final Statistic newStatistic = new Statistic();
			newStatistic.setFingerprint(fingerprint);
			newStatistic.setDevice(device);
			// A statistic is attached to its fingerprint only on first sight, so each appears once
			// there while every packet still adds a measurement.
			Statistic statistic = statisticsInterner.addIfAbsent(newStatistic);
			if (statistic == null) {
				fingerprint.getStatistics().add(newStatistic);
				fingerprint.getStatisticByDevice().put(device, newStatistic);
				statistic = newStatistic;
			}
			// A measurement is identified by the packet time and its statistic.
			final MeasurementId id = new MeasurementId(new Date(p.timestamp), statistic);
			Measurement m = new Measurement();
			m.setId(id);
			m.setStrength(p.strength);
			statistic.getMeasurements().add(m);
		}
		// These appends run after load's clearAll, so the collections hold only this load's
		// objects.
		statistics.addAll(statisticsInterner);
		devices.addAll(devicesInterner);
		fingerprints.addAll(fingerprintsInterner);
		networks.addAll(networksInterner);
		return true;
	}

	@Override
	public Collection<Network> getNetworks() {
		return networks;
	}

	@Override
	public Collection<Network> removeUnknownNetworks(final Collection<Network> interestingNetworks) {
		final int before = networks.size();
		final Set<Network> unknown = new HashSet<Network>(networks);
		final Set<Fingerprint> dropped = new HashSet<Fingerprint>();
		// Unknown means loaded but not in interestingNetworks; e.g. loaded {A,B,C} and interesting
		// {B,D} leave {B} and return {A,C}.
		unknown.removeAll(interestingNetworks);
		networks.removeAll(unknown);
		for (Fingerprint fingerprint : fingerprints) {
			if (unknown.contains(fingerprint.getNetwork())) {
				// Fingerprints of unknown networks lose their statistics and are dropped; the
				// statistics list still holds those statistic objects.
				fingerprint.getStatistics().clear();
				dropped.add(fingerprint);
			}
		}
		fingerprints.removeAll(dropped);
		log.debug("Removed " + (before - networks.size()) + " unknown networks (+ dependent fps and statistics).");
		return unknown;
	}

	@Override
	public void applyOffset(final double offset) {
		for (Statistic statistic : statistics) {
			Statistics.applyOffset(statistic, offset);
		}
	}

	@Override
	public Collection<Fingerprint> getFingerprints() {
		return fingerprints;
	}

	@Override
	public Collection<FingerprintPoint> getFingerprintPoints() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean reset() {
		clearAll();
		return true;
	}

	@Override
	public boolean load() {
		// Clearing first keeps repeated loads from piling up data.
		clearAll();
		if (!loadFromPool()) {
			return false;
		}
		// Statistics are computed only after all packets have added their measurements.
		applyStatistics();
		return true;
	}

	protected void applyStatistics() {
		for (Statistic statistic : statistics) {
			Statistics.compute(statistic);
		}
	}

	@SuppressWarnings("javadoc")
	public void clearAll() {
		networks.clear();
		fingerprints.clear();
		devices.clear();
		statistics.clear();
		measurements.clear();
	}
}
