/*
 * Smooths positions with a running weighted average whose history is cut short when the
 * accelerometer shows a burst of motion. The accelerometer listener filters changes in magnitude
 * and, above a threshold, queues two delayed reset events. The tracker's own thread takes each
 * event when it expires and drops the average's weight back to 1, so newer positions pull harder
 * on the result. initialize must run before filter, because filter uses the tracker it creates.
 */
package com.norlavik.locating;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.norlavik.service.Worker;
import com.norlavik.shared.Coordinate;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovementDetector implements PositionFilter {

	private static final long serialVersionUID = -3172707269256473711L;
	private static final Logger logger = LoggerFactory
			.getLogger(new Object() {
			}.getClass().getEnclosingClass());

	private volatile MovementTracker tracker;

	private float filteredAcceleration;

	private float lastMagnitude;

	private float previousMagnitude;

	SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
		}

		@Override
		public void onSensorChanged(final SensorEvent event) {
			final float x = event.values[0];
			final float y = event.values[1];
			final float z = event.values[2];
			// On the first event previousMagnitude is 0, so the delta is the full magnitude.
			previousMagnitude = lastMagnitude;
			lastMagnitude = (float) Math.sqrt(x * x + y * y + z * z);
			final float deltaMagnitude = (lastMagnitude - previousMagnitude);
			// The value decays by 0.9 per event and adds the latest change: from 0.5, a rise of
			// 0.4 gives 0.85, which is above 0.8 and queues resets.
			filteredAcceleration = deltaMagnitude + (filteredAcceleration * 0.9f);
			if (filteredAcceleration > 0.8 && tracker != null) {
				logger
						.debug("Queuing ResetEvent because mAccel="
								+ filteredAcceleration);
				// One reset fires at once and a second 3600 ms later, so the average is cut back
				// again after the motion.
				tracker.resetQueue.add(new ResetEvent(1, TimeUnit.MILLISECONDS));
				tracker.resetQueue.add(new ResetEvent(3600,
						TimeUnit.MILLISECONDS)); // reset interval
			}
		}
	};

	SensorManager sensorManager = (SensorManager) Worker.getAppContext()
			.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);

	private Sensor accelerometer = sensorManager
			.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

	/**
	 * The accelerometer listener is registered at construction; LocatingController.release
	 * unregisters it when the service is destroyed.
	 */
	MovementDetector() {
		sensorManager.registerListener(sensorListener, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		logger.debug("Created Movementdetector");
	}

	@Override
	public void initialize(final Coordinate initialPosition) {
		// Each initialize call creates a new tracker and starts another reset thread; the earlier
		// tracker's thread is stopped.
		if (tracker != null) {
			tracker.resetThread.interrupt();
		}
		tracker = new MovementTracker(initialPosition);
		tracker.resetThread.start();
		logger.debug("Initializing Movementdetector");
	}

	@Override
	public Coordinate filter(final Coordinate position) {
		tracker.update(position);
		return tracker.getPosition();
	}

	static class ResetEvent implements Delayed {
		private final long delayMs;
		private final long createdAt;

		ResetEvent(final long delay, final TimeUnit unit) {
			delayMs = unit.toMillis(delay);
			createdAt = System.currentTimeMillis();
		}

		/**
		 * Orders by absolute expiry time, as DelayQueue needs; comparing with any other Delayed
		 * type throws IllegalArgumentException.
		 */
		public int compareExpiry(final Delayed other) {
			if (!(other instanceof ResetEvent)) {
				throw new IllegalArgumentException();
			}
			ResetEvent x = (ResetEvent) other;
			return Long.signum(this.expiryTime() - x.expiryTime());
		}

		public long expiryTime() {
			return createdAt + delayMs;
		}

		/**
		 * Returns the configured delay, not the time actually elapsed.
		 */
		public long durationIn(final TimeUnit unit) {
			return unit.convert(delayMs, TimeUnit.MILLISECONDS);
		}

		@Override
		public int compareTo(final Delayed o) {
			return compareExpiry(o);
		}

		@Override
		public long getDelay(final TimeUnit unit) {
			// Time left until expiry; at zero or below, take can return the event.
			return unit.convert(createdAt + delayMs
					- System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		}

	}

	class MovementTracker {
		int updateCount;

		DelayQueue<ResetEvent> resetQueue = new DelayQueue<ResetEvent>();
		public Thread resetThread = new Thread("MovementDetectorResettingThread") {
			@Override
			public void run() {
				// Loops until interrupted; an interrupt during take returns at once, which is how
				// initialize ends an older tracker's thread.
				while (!Thread.currentThread().isInterrupted()) {
					try {
						final ResetEvent event = resetQueue
								.take();
						logger.debug("Reseting MovementDetector "
								+ event.durationIn(TimeUnit.MILLISECONDS)
								+ " ms after last motion event");
						reset();
					} catch (final InterruptedException e) {
						return;
					}
				}
			}

		};

		double smoothedX;
		double smoothedY;
		double smoothedZ;

		MovementTracker(final Coordinate coordinate) {
			smoothedX = coordinate.x;
			smoothedY = coordinate.y;
			smoothedZ = coordinate.z;
			// A new tracker starts with weight 1, so its first update is three quarters the new
			// point.
			reset();
		}

		private synchronized void reset() {
			updateCount = 1;
		}

		/**
		 * Coordinates are truncated toward zero when converted to int.
		 */
		synchronized Coordinate getPosition() {
			return new Coordinate((int) smoothedX, (int) smoothedY,
					(int) smoothedZ);
		}

		/**
		 * Computes (smoothed*updateCount + 3*p) / (updateCount + 3): old 0 and new 100 give 75 at
		 * count 1 and 30 at count 7; z is copied without smoothing.
		 */
		synchronized void update(final Coordinate p) {
			smoothedX *= updateCount;
			smoothedY *= updateCount;
			smoothedX += p.x * 3;
			smoothedY += p.y * 3;
			smoothedX /= updateCount + 3;
			smoothedY /= updateCount + 3;
			smoothedZ = p.z;
			updateCount++;
		}
	}
}
