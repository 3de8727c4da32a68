/*
 * Makes each locating round wait a fixed pause, 300 ms by default, which can be changed while
 * running because the field is volatile.
 */
package com.norlavik.locating;

public class PeriodicLocater extends LocatingThread {

	private volatile int intervalMs = 300;

	public PeriodicLocater(final LocaterOptions options,
			final FingerprintSource mapSource,
			final FingerprintSource liveSource) {
		super(options, mapSource, liveSource);
	}

	public void setInterval(final int interval) {
		intervalMs = interval;
	}

	@Override
	protected void locateStep() throws InterruptedException {
		Thread.sleep(intervalMs);
	}
}
