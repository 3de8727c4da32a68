/*
 * Buffers packets from a source publisher for as long as callers hold reservations, and answers
 * time-window queries over them. Each reserve or release recomputes the longest reserved range,
 * subscribes to or leaves the parent publishers, and reschedules a timer task that drops packets
 * older than that range. bufferedUntil records when enough history will exist for the longest
 * range, and fetchRecent sleeps while fewer than its requested milliseconds have been gathered.
 * Packets sit in a synchronized set sorted by timestamp, then bssid.
 */
package com.norlavik.wifi;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;
import com.norlavik.observer.ChainedSubscriber;
import com.norlavik.observer.Publisher;

import java.io.Closeable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects all wifiPackets, offers methods to query for recent packets.
 */
public final class WifiPool extends ChainedSubscriber<WifiPacket> {
	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	/**
	 * Sorted by compareByTime, so tailSet can slice by timestamp; iterating over it must hold its
	 * lock.
	 */
	private final SortedSet<WifiPacket> packets = Collections.synchronizedSortedSet(new TreeSet<WifiPacket>());

	// this is used for:
	// - the timing of he purge task
	// - the buffer size.
	private volatile int maxReservedRange;

	/**
	 * Keyed by the reservation itself with identity equality, since Reservation does not override
	 * equals; the values feed the max-range calculation.
	 */
	private final Map<Reservation, Reservation> reservations = Collections
			.synchronizedMap(Maps.<Reservation, Reservation> newHashMap());

	/**
	 * Daemon timer, so a pending prune task does not keep the JVM alive.
	 */
	private final Timer timer = new Timer(true);

	private volatile TimerTask pruneTask;

	/**
	 * Time by which the buffer is expected to cover maxReservedRange; 0 before any reservation.
	 */
	private volatile long bufferedUntil = 0L;

	public WifiPool(final Publisher<WifiPacket> src) {
		super(src);
		recalculate();
	}

	private Set<WifiPacket> packetsSince(final long timestamp) {
		// A probe with bssid 0 sorts at or before any packet at the same timestamp whose bssid is
		// 0 or above, so tailSet includes those packets.
		final WifiPacket since = new WifiPacket(null, timestamp, 0L, 0, 0);
		synchronized (packets) {
			// Copied into a HashSet under the lock, so callers get a snapshot that later adds or
			// prunes don't change.
			return Collections.unmodifiableSet(new HashSet<WifiPacket>(packets.tailSet(since)));
		}
	}

	private void recalculate() {
		// Kept so the buffer end below can shift by however much the longest range grew or shrank.
		final long oldMaxRange = maxReservedRange;
		synchronized (reservations) {
			if (!reservations.isEmpty()) {
				final Ordering<Reservation> cmp = new Ordering<Reservation>() {
					@Override
					public int compare(final Reservation o1, final Reservation o2) {
						return Ints.compare(o1.rangeMillis, o2.rangeMillis);
					}
				};
				// Longest range wins; for reservations of 5000 and 20000 ms, maxReservedRange
				// becomes 20000.
				maxReservedRange = cmp.max(reservations.values()).rangeMillis;
			} else {
				maxReservedRange = 0;
			}
		}
		// Cancels the current schedule before deciding on a new one.
		if (pruneTask != null) {
			pruneTask.cancel();
			timer.purge();
		}
		synchronized (reservations) {
			logger.debug("Reservations: {}", reservations.values());
			if (reservations.isEmpty()) {
				// With no reservations the pool leaves every parent, so no packets are buffered
				// until the next reserve.
				for (final Publisher<WifiPacket> p : parents) {
					logger.debug("Removing ourselves from parent {}", p);
					p.unsubscribe(this);
				}
			} else {
				for (final Publisher<WifiPacket> p : parents) {
					logger.debug("Adding ourselves to parent {}", p);
					p.subscribe(this);
				}
				pruneTask = new PruneTask();
				// First delay and period are the range plus one second; for 20000 ms, pruning runs
				// every 21 s.
				timer.scheduleAtFixedRate(pruneTask, maxReservedRange + 1000, maxReservedRange + 1000);
				// This task is also run at once to prune now and then cancelled; the second one
				// scheduled is the one tracked, so one task stays on the timer.
				pruneTask.run();
				pruneTask.cancel();
				pruneTask = new PruneTask();
				timer.scheduleAtFixedRate(pruneTask, maxReservedRange + 1000, maxReservedRange + 1000);
			}
		}

		// calculate buffertime:
		// - not bigger than last buffered time + bigger reservations
		// - not smaller than now + this reservation
		final long now = System.currentTimeMillis();
		// Example: with nothing pending, old range 0 and new 20000 give now + 20000; buffering
		// until now + 5000 with range 20000, a new 30000 moves it to now + 15000.
		if (bufferedUntil > now) {
			this.bufferedUntil = bufferedUntil + maxReservedRange - oldMaxRange;
		} else {
			bufferedUntil = now + maxReservedRange - oldMaxRange;
		}
	}

	public Reservation reserve(final int reservedRangeMillis) {
		// A zero or negative range throws IllegalArgumentException before anything is recorded.
		Preconditions.checkArgument(reservedRangeMillis > 0, "WifiPool must buffer >= 1 ms.");
		final Reservation res = new Reservation(reservedRangeMillis);

		synchronized (reservations) {
			// Added and recalculated under the map's lock, so concurrent reserve and release calls
			// apply one at a time.
			reservations.put(res, res);
			recalculate();
		}

		return res;
	}

	public void release(final Reservation reservation) {
		synchronized (reservations) {
			// Removing an unknown or already released reservation still recalculates but leaves
			// the reservations unchanged.
			reservations.remove(reservation);
			recalculate();
		}
	}

	@Override
	public boolean accept(final WifiPacket packet) {
		// Stores every packet regardless of content; ones comparing equal under compareByTime to a
		// stored packet are not added again.
		packets.add(packet);
		return true;
	}

	public class Reservation implements Closeable {
		private final int rangeMillis;

		private Reservation(final int reservedRangeMillis) {
			assert reservedRangeMillis > 0;
			this.rangeMillis = reservedRangeMillis;
		}

		/**
		 * fetch the freshest packets !up to this time!. this method blocks.
		 * 
		 * @param fetchAge
		 *            the timerange we want to fetch (maximum) in ms
		 */
		public Set<WifiPacket> fetchRecent(final int fetchAge) {
			// Checks run in order: window within this reservation, then positive, then still held;
			// each throws before any waiting.
			Preconditions.checkArgument(rangeMillis >= fetchAge, "fetchAge can't be bigger than registed reservedRange");
			Preconditions.checkArgument(fetchAge > 0, "fetchAge must be positive");
			Preconditions.checkState(reservations.containsKey(this), "This reservation has already been freed.");
			long now = System.currentTimeMillis();
			// Example: reserve 10000 ms at time T with none before, so bufferedUntil is T + 10000;
			// fetchRecent(4000) at T + 1000 finds T + 4000 > T + 1000 and sleeps 3000 ms.
			if ((bufferedUntil - maxReservedRange + fetchAge) > now) {
				try {
					logger.debug("sleeping for " + (bufferedUntil - maxReservedRange + fetchAge - now)
							+ "ms to get sufficient data.");
					Thread.sleep(bufferedUntil - maxReservedRange + fetchAge - now);
				} catch (InterruptedException e) {
					logger.warn("Interrupted before processing request, maybe some wifipackets are missing", e);
					// Restores the interrupt flag and returns whatever packets exist instead of
					// failing.
					Thread.currentThread().interrupt();
				}
				now = System.currentTimeMillis();
			}
			// The window covers the last fetchAge ms, ending at the time read after any sleep.
			return packetsSince(now - fetchAge);
		}

		@Override
		public void close() {
			// Lets try-with-resources free the reservation.
			release(this);
		}

		@Override
		public String toString() {
			return "Claim [res=" + rangeMillis + "ms]";
		}
	}

	private class PruneTask extends TimerTask {
		private void prune() {
			final long timestamp = System.currentTimeMillis();
			// Keeps only packets from the last maxReservedRange ms.
			packets.retainAll(packetsSince(timestamp - maxReservedRange));
		}

		@Override
		public void run() {
			prune();
		}
	}

}
