/*
 * Loads map fingerprint data from the SQLite database held by the indoor map on Worker.locator.
 * load reads networks and floors, takes devices from the map, then clusters, fingerprint points,
 * fingerprints and statistics; each read is passed the maps of earlier reads, so the stages must
 * keep this order. Fingerprints, points and statistics end up in three lists that the getters
 * return directly. load checks the thread's interrupt flag between stages and returns false if it
 * is set. Network filtering and offsets throw UnsupportedOperationException.
 */
package com.norlavik.locating;

import android.database.sqlite.SQLiteDatabase;

import com.norlavik.model.Cluster;
import com.norlavik.model.Device;
import com.norlavik.model.Fingerprint;
import com.norlavik.model.FingerprintPoint;
import com.norlavik.model.Floor;
import com.norlavik.model.Network;
import com.norlavik.model.Statistic;
import com.norlavik.service.IndoorsDbReader;
import com.norlavik.service.Worker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseFingerprintSource implements FingerprintSource {
	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	/**
	 * Obtained again on each load; null until the indoor map has a database.
	 */
	private SQLiteDatabase openDatabase() {
		return Worker.locator.getIndoorMap().getDatabase();
	}

	/**
	 * Null until the first load reaches each assignment; later loads replace the whole maps.
	 */
	private Map<Long, Network> networks;
	private Map<Long, Device> devices;
	private Map<Long, Floor> floors;
	private Map<Long, Cluster> clusters;
	/**
	 * These list objects are kept for the life of the source; load clears and refills them rather
	 * than replacing them.
	 */
	ArrayList<Fingerprint> fingerprints = new ArrayList<Fingerprint>();
	ArrayList<FingerprintPoint> fingerprintPoints = new ArrayList<FingerprintPoint>();
	ArrayList<Statistic> statistics = new ArrayList<Statistic>();

	@Override
	public synchronized Collection<Network> getNetworks() {
		// Before any load networks is null, so an empty list is returned.
		return networks == null ? Collections.<Network> emptyList() : networks.values();
	}

	@Override
	public Collection<Network> removeUnknownNetworks(final Collection<Network> interestingNetworks) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void applyOffset(final double offset) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<Fingerprint> getFingerprints() {
		return fingerprints;
	}

	@Override
	public Collection<FingerprintPoint> getFingerprintPoints() {
		return fingerprintPoints;
	}

	@Override
	public synchronized boolean reset() {
		// invalidate does nothing, so reset keeps the loaded data and always reports success.
		invalidate();
		return true;
	}

	@Override
	public boolean load() {
		// An interrupt stops load before any field changes; a later interrupt keeps the maps
		// already assigned while the lists still hold the previous load.
		if (Thread.currentThread().isInterrupted()) {
			return false;
		}
		final SQLiteDatabase db = openDatabase();
		if (db == null) {
			return false;
		}
		final long ts1 = System.currentTimeMillis();
		// Networks come first because clusters and fingerprints are built against this map.
		networks = IndoorsDbReader.loadNetworks(db);
		log.debug("networksForProvider  " + networks.size());
		// Devices come from the indoor map rather than from the database.
		devices = Worker.locator.getIndoorMap().getDevices();
		log.debug("devicesForProvider  " + devices.size());
		if (Thread.currentThread().isInterrupted()) {
			return false;
		}
		floors = IndoorsDbReader.loadFloorMap(db);
		log.debug("floorsForProvider  " + floors.size());
		clusters = IndoorsDbReader.loadClusters(db, networks, devices, floors);
		log.debug("Initialized, took " + (System.currentTimeMillis() - ts1) + " ms.");
		final long ts2 = System.currentTimeMillis();
		// Fingerprint points need the floor and cluster maps, and fingerprints then need these
		// points.
		final Map<Long, FingerprintPoint> fps = IndoorsDbReader.loadFingerprintPoints(db, floors, clusters);
		log.debug("fingerprintPointsForProvider  " + fps.size());
		if (Thread.currentThread().isInterrupted()) {
			return false;
		}
		final Map<Long, Fingerprint> fingerprintsForProvider = IndoorsDbReader.loadFingerprints(db, networks, fps);
		log.debug("fingerprintsForProvider  " + fingerprintsForProvider.size());
		final Map<Long, Statistic> statisticsForProvider = IndoorsDbReader.loadStatistics(db, fingerprintsForProvider, devices);
		log.debug("statisticsForProvider  " + statisticsForProvider.size());
		// The lists are cleared only after every read has finished, so readers keep the previous
		// data until this point.
		fingerprints.clear();
		fingerprintPoints.clear();
		statistics.clear();
		fingerprints.addAll(fingerprintsForProvider.values());
		fingerprintPoints.addAll(fps.values());
		statistics.addAll(statisticsForProvider.values());
		log.debug("Fetched fp from db for " + (System.currentTimeMillis() - ts2) + " ms.");
		// Even a finished load reports false if the thread was interrupted during the last stages.
		return !Thread.currentThread().isInterrupted();
	}

	public synchronized void invalidate() {
		// nothing cached to invalidate
	}
}
