/*
 * Shares one set of Android sensor callbacks (accelerometer, gyroscope, magnetometer, pressure)
 * among any number of subscribers through the singleton instance. Adding the first subscriber
 * registers the platform listener for each of these sensors the device has. Removing the last one
 * unregisters it, so sensors run only while someone listens. Each platform event of a handled type
 * becomes a SensorReading, which is passed to every current subscriber inside the platform
 * callback.
 */
package com.norlavik.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.norlavik.observer.Publisher;
import com.norlavik.observer.Subscriber;
import com.norlavik.sensor.SensorProto.SensorEvent2.SensorType;
import com.norlavik.service.DeviceInfo;
import com.norlavik.service.Worker;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorRegistry implements Publisher<SensorReading> {

    private static final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());
    /**
     * Built at class initialization, so Worker.getAppContext() must already return a context when
     * this class is first used, or the constructor fails.
     */
    public static final SensorRegistry instance = new SensorRegistry();
    /**
     * Copy-on-write lets onSensorChanged iterate without a lock while subscribe and unsubscribe
     * change the list under its monitor.
     */
    private static final CopyOnWriteArrayList<Subscriber<SensorReading>> listeners = new CopyOnWriteArrayList<Subscriber<SensorReading>>();

    private final SensorManager sensorManager;
    /**
     * Each of these sensors is null when the device lacks it; registerListeners skips null ones.
     */
    private final Sensor accelerometer;
    private final Sensor gyroscope;
    private final Sensor magnetometer;
    private final Sensor pressure;

    private final SensorEventListener listener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            SensorType mappedType;
            // Platform sensor type codes are mapped to the protocol's SensorType; events from any
            // other sensor are dropped.
            switch (sensorEvent.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    mappedType = SensorType.ACCELEROMETER;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    mappedType = SensorType.MAGNETIC_FIELD;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    mappedType = SensorType.GYROSCOPE;
                    break;
                case Sensor.TYPE_PRESSURE:
                    mappedType = SensorType.TYPE_PRESSURE;
                    break;
                default:
                    // not one of the sensor types handled here
                    return;
            }
            // All subscribers receive the same reading object for a given event. Its values are a
            // copy: the platform may reuse the event's array for later samples.
            SensorReading sensorReading = new SensorReading(sensorEvent.timestamp, sensorEvent.accuracy, DeviceInfo.describeDevice(), sensorEvent.values.clone(), mappedType);
            for (Subscriber sub : listeners) {
                sub.accept(sensorReading);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    private SensorRegistry() {
        // Needs a non-null application context from Worker at this point.
        this.sensorManager = (SensorManager) Worker.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        this.magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.pressure = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
    }

    /**
     * The one shared listener is registered separately for each sensor the device has, all at the
     * normal delay rate.
     */
    private void registerListeners() {
        if (magnetometer != null) {
            sensorManager.registerListener(listener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (accelerometer != null) {
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (gyroscope != null) {
            sensorManager.registerListener(listener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (pressure != null) {
            sensorManager.registerListener(listener, pressure, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unregisterListeners() {
        if (listener != null) {
            // Removes the listener from every sensor it was registered for.
            sensorManager.unregisterListener(listener);
        }
    }


    @Override
    public void subscribe(Subscriber<SensorReading> subscriber) {
        // Holding the list's monitor makes the add and the size check one step, so the sensors are
        // registered once, when the count goes from 0 to 1.
        synchronized (listeners) {
            listeners.add(subscriber);
            // The list allows duplicates: subscribing the same subscriber twice gives size 2. That
            // subscriber then receives each reading twice and needs two unsubscribes.
            if (listeners.size() == 1) {
                // first one. start it.
                logger.debug("starting sensor provider");
                registerListeners();
            }
        }
    }

    @Override
    public void unsubscribe(Subscriber<SensorReading> subscriber) {
        synchronized (listeners) {
            // Removing a subscriber that is not present changes nothing, but if the list is empty,
            // unregisterListeners still runs.
            listeners.remove(subscriber);
            if (listeners.isEmpty()) {
                logger.debug("stopping sensor provider");
                unregisterListeners();
            }
        }
    }
}
