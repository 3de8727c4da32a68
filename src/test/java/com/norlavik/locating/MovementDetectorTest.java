package com.norlavik.locating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.norlavik.service.Worker;
import com.norlavik.shared.Coordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MovementDetectorTest {

	@Test
	public void motionRestartsTheSmoothing() throws Exception {
		// The Worker is created first because the sensor manager is taken from
		// Worker.getAppContext.
		ServiceController<Worker> worker = Robolectric.buildService(Worker.class).create();
		SensorManager sensorManager = (SensorManager) Worker.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);
		MovementDetector detector = new MovementDetector();
		detector.initialize(new Coordinate(0, 0, 0));
		// The initial point and twenty still ones give the past a weight of 21 in the next step.
		for (int i = 0; i < 20; i++) {
			detector.filter(new Coordinate(0, 0, 0));
		}

		// at rest the past outweighs a new point: (21 * 0 + 3 * 1000) / 24
		assertEquals(125, detector.filter(new Coordinate(1000, 0, 0)).x);

		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, 0, 9.81f }).build());
		// Gives the sensor event time to take effect before the next filter call.
		Thread.sleep(1000);
		// after the motion the new point dominates again: (1 * 125 + 3 * 1000) / 4
		assertEquals(781, detector.filter(new Coordinate(1000, 0, 0)).x);
		worker.destroy();
	}

	@Test
	public void destroyedServiceLeavesNoSensorListener() {
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ServiceController<Worker> worker = Robolectric.buildService(Worker.class).create();
		// Creating the Worker registers exactly one listener, and destroying it must remove it.
		assertEquals(1, shadowOf(sensorManager).getListeners().size());
		worker.destroy();
		assertEquals(0, shadowOf(sensorManager).getListeners().size());
	}
}
