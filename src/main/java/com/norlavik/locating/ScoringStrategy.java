package com.norlavik.locating;

import com.norlavik.model.Device;
import com.norlavik.shared.Coordinate;

import java.io.Serializable;
import java.util.List;

/**
 * Implementors are strategies for evaluating a coordinate and assigning a
 * score to it.
 * 
 */
public interface ScoringStrategy extends Serializable {
	/**
	 * Scores the candidate coordinates using the given fingerprint sources.
	 * 
	 * @param mapSource
	 *            the map's fingerprint source
	 * @param liveSource
	 *            the live fingerprint source
	 */
	public List<Coordinate> scoreCandidates(FingerprintSource mapSource,
			FingerprintSource liveSource);

	/**
	 * LocatingThread requires a non-null pair with a live device set before it starts locating.
	 */
	public DevicePair getDevicePair();
	


	/**
	 * Keeps the device for the live source and the one for the map source
	 * together.
	 * 
	 */
	class DevicePair implements SerializableMarker {
		private static final long serialVersionUID = -1174631639277578237L;
		/**
		 * Volatile so that devices set from one thread are visible to the locating thread without
		 * locking.
		 */
		private volatile Device liveDevice;
		private volatile Device mapDevice;

		public void setMapDevice(final Device mapDevice) {
			this.mapDevice = mapDevice;
		}

		public Device getMapDevice() {
			return mapDevice;
		}

		public void setLiveDevice(final Device liveDevice) {
			this.liveDevice = liveDevice;
		}

		public Device getLiveDevice() {
			return liveDevice;
		}

		@Override
		public String toString() {
			return this.getClass().getSimpleName() + "["
					+ (liveDevice != null ? "liveDevice=" + liveDevice.getName() + ", " : "")
					+ (mapDevice != null ? "mapDevice=" + mapDevice.getName() : "")
					+ "]";
		}
	}
}
