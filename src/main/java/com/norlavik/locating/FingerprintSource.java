/*
 * Holds a set of networks, fingerprints and fingerprint points that load fills and reset clears;
 * the database and memory sources each leave some of these operations unsupported.
 */
package com.norlavik.locating;

import com.norlavik.model.Fingerprint;
import com.norlavik.model.FingerprintPoint;
import com.norlavik.model.Network;

import java.util.Collection;

public interface FingerprintSource {
	Collection<Network> getNetworks();

	Collection<Network> removeUnknownNetworks(Collection<Network> interestingNetworks);

	void applyOffset(double offset);

	Collection<Fingerprint> getFingerprints();

	Collection<FingerprintPoint> getFingerprintPoints();

	boolean reset();

	boolean load();
}
