/*
 * Starts and stops a background locating thread that scores live fingerprints against the map
 * database, and feeds a phone heading from accelerometer and magnetometer readings into the shared
 * locator. start builds the thread's options: Kalman and movement filters in that order, a median
 * decision rule, and a scorer with a 1.5-power distance and the live device. It also reads the
 * floors to ignore from the map's metadata and registers the orientation listener, and stop undoes
 * this. Both results and heading go to Worker.locator, and start does nothing unless an indoor map
 * is loaded there.
 */
package com.norlavik.locating;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.norlavik.model.Device;
import com.norlavik.service.ClientSession;
import com.norlavik.service.DeviceInfo;
import com.norlavik.service.IndoorsDbReader;
import com.norlavik.service.Worker;
import com.norlavik.wifi.WifiScanner;
import com.norlavik.wifi.WifiServices;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class LocatingController.
 */
public class LocatingController {

	/** The logger. */
	private static final Logger logger = LoggerFactory
			.getLogger(new Object() {
			}.getClass().getEnclosingClass());

	/** The locater. */
	private volatile PeriodicLocater locater;

	/** The magnetic. */
	private float[] magnetic;

	/** The accelerometer. */
	private float[] accelerometer;

	/** The magnetic accuracy. */
	private int magneticAccuracy;

	/** The accel accuracy. */
	private int accelAccuracy;

	/** The sensor manager. */
	private final SensorManager sensorManager = (SensorManager) Worker
			.getAppContext().getSystemService(Context.SENSOR_SERVICE);
	
	/** The orientation listener. */
	private SensorEventListener orientationListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
		}

		@Override
		public void onSensorChanged(final SensorEvent event) {

			// Each event replaces the stored vector and accuracy for its own sensor type, and the
			// heading is recomputed from whichever pair was seen last.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelerometer = event.values;
				accelAccuracy = event.accuracy;
			} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magnetic = event.values;
				magneticAccuracy = event.accuracy;
			}

			// Both accuracies start at 0, so until each sensor has reported medium or better
			// accuracy the else branch marks the heading as unknown with Float.MAX_VALUE.
			if (accelAccuracy >= SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM
					&& magneticAccuracy >= SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {

				if (accelerometer != null && magnetic != null) {
					// A 16-element buffer gives getRotationMatrix a 4x4 matrix; it returns false
					// when the readings cannot define a rotation, and then no heading is set.
					final float[] RotationMatrix = new float[16];

					if (SensorManager.getRotationMatrix(RotationMatrix, null,
							accelerometer, magnetic)) {
						final float[] orientation = new float[3];
						SensorManager.getOrientation(RotationMatrix,
								orientation);

						// orientation[0] is the azimuth in radians, so degrees from -180 to 180
						// are shifted into 0 to 360: -90 becomes 270.
						float headingNegative = (float) Math
								.toDegrees(orientation[0]);
						float headingPositive = 0f;
						if (headingNegative < 0)
							headingPositive = headingNegative + 360;
						else
							headingPositive = headingNegative;

						// A heading is published only when the building has a rotation; otherwise
						// the previous heading stays.
						if (Worker.locator.getIndoorMap() != null
								&& Worker.locator.getIndoorMap().getBuilding() != null
								&& Worker.locator.getIndoorMap().getBuilding()
										.getRotation() != null) {
							// The building rotation is added and the sum wrapped: rotation 120
							// plus 270 gives 390, and 390 % 360 = 30.
							headingPositive = Worker.locator.getIndoorMap()
									.getBuilding().getRotation()
									+ headingPositive;

							float heading = headingPositive % 360;
							Worker.locator.setHeading(heading);
						}
					}

				}

			} else {
				Worker.locator.setHeading(Float.MAX_VALUE);
			}

		}

	};
	
	/** The movement detector. */
	private final MovementDetector movementDetector = new MovementDetector();
	
	/** The live scanner. */
	private final MemoryFingerprintSource liveScanner = new MemoryFingerprintSource(
			WifiServices.INSTANCE.getPool(), 6000);
	/** The map scanner. */
	private final DatabaseFingerprintSource mapScanner = new DatabaseFingerprintSource();

	
	/** The tracker. */
	private WifiScanner tracker = new WifiScanner();
	
	
	/**
	 * Instantiates a new locating controller.
	 */
	public LocatingController() {
		// The tracker is subscribed to the packet source once here; start and stop only switch it
		// on and off.
		tracker.subscribe(WifiServices.INSTANCE.getPacketSource());
	}
	/**
	 * Gets the tracker.
	 *
	 * @return the tracker
	 */
	public WifiScanner getTracker() {
		return this.tracker;
	}

	/**
	 * Start.
	 */
	public void start() {
		// Without an indoor map nothing starts: no tracker, no locating thread, no sensors.
		if (Worker.locator.getIndoorMap() == null)
			return;

		// The tracker is started before the running check, so a repeated start while the thread is
		// alive still starts it.
		tracker.start();
		
		if (locater != null && locater.isAlive()) {
			logger.warn("locating task already runing");
			return;
		}
		mapScanner.reset();

		final LocatingThread.LocaterOptions options = new LocatingThread.LocaterOptions();
		// Position filters run in list order, so the Kalman output is what the movement detector
		// smooths.
		options.positionFilters.add(new KalmanPositioner());
		options.positionFilters.add(movementDetector);
		options.decisionRule = new MedianEstimator();
		options.timeoutMs = 6000;

		// Ignored floors are read as a JSON array of integers; a missing entry leaves the list
		// empty, and a parse error after some elements keeps those already added.
		final String ignorefloors = IndoorsDbReader
				.readMetadata(
						Worker.locator.getIndoorMap().getDatabase(),
						"ignorefloorlvl");
		if (ignorefloors != null) {
			try {
				final JSONArray array = new JSONArray(ignorefloors);
				for (int i = 0; i < array.length(); i++) {
					options.ignoredFloors.add(array.getInt(i));
				}
				logger.debug("ignoring floors " + options.ignoredFloors);
			} catch (final Exception e) {
				logger.warn("invalid format parsing building metadata");
			}
		}

		final FingerprintScorer scorer = new FingerprintScorer();
		scorer.getConfig().distance = new PowerDistance(1.5);
		scorer.getConfig().setLiveDevice(new Device(DeviceInfo.describeDevice()));
		options.scoringStrategy = scorer;
		locater = new PeriodicLocater(options, mapScanner, liveScanner);
		// Each locating round first sleeps 400 ms.
		locater.setInterval(400);
		// Each published snapshot is handed to the locator's filter on the locating thread itself.
		locater.addListener("liveinfo", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				LiveInfoSnapshot o = (LiveInfoSnapshot) evt.getNewValue();
				Worker.locator.liveInfoFilter.filter(o);
			}

		});
		locater.start();

		final Sensor Accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		final Sensor MagneticFeld = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Heading needs both sensors; if either is missing no listener is registered and the
		// heading is not updated by this controller.
		if (MagneticFeld != null && Accelerometer != null) {
			sensorManager.registerListener(orientationListener, MagneticFeld,
					SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(orientationListener, Accelerometer,
					SensorManager.SENSOR_DELAY_UI);
		} else {
			logger.debug("sensors for orienation not supported");
		}

		logger.debug("locating task started");
	}

	/**
	 * Stop.
	 */
	public void stop() {
		// stopRequested ends the loop at its next check, interrupt cuts short a sleep or map wait,
		// and join blocks until the thread exits; an interrupt of the caller during join is
		// restored and the rest of stop still runs.
		if (locater != null) {
			locater.stopRequested = true;
			locater.interrupt();
			try {
				locater.join();
			} catch (final InterruptedException e1) {
				Thread.currentThread().interrupt();
			}
			boolean stopTracker = false;
			// The tracker keeps running while any client session is running and is stopped only
			// when none is.
			for (final ClientSession client : Worker.clients.values()) {
				if (client.running) {
					stopTracker = true;
					break;
				}
			}
			if (!stopTracker) {
				tracker.stop();
			}
			sensorManager.unregisterListener(orientationListener);
			logger.debug("locating task killed");
		}
	}

	/**
	 * Release: unregisters the movement detector's accelerometer listener, registered since the
	 * detector was made.
	 */
	public void release() {
		sensorManager.unregisterListener(movementDetector.sensorListener);
	}

	/**
	 * Checks if is running.
	 *
	 * @return true, if is running
	 */
	public boolean isRunning() {
		// False once the thread has ended on its own, for example after its live source failed to
		// load, even though locater is still set.
		return locater != null && locater.isAlive();
	}

}
