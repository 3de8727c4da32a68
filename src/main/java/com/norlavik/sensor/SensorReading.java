/*
 * Carries one sensor sample as public final fields, orders samples by timestamp, and turns a
 * sample into a SensorEvent2 message.
 */
package com.norlavik.sensor;

import com.google.protobuf.MessageLite;
import com.norlavik.observer.Packetizable;

import java.io.Serializable;

public class SensorReading
        implements Packetizable<SensorReading>, Serializable {

    private static final long serialVersionUID = 6470568442539758645L;
    public final long timestamp;
    public final SensorProto.SensorEvent2.SensorType sensorType;
    public final int accuracy;
    public final String label;
    public final float[] values;

    /**
     * The values array is stored as given, so later changes the caller makes to it show up in
     * toPacket.
     */
    public SensorReading(long timestamp, int accuracy, String label, float[] values,
            SensorProto.SensorEvent2.SensorType sensorType) {
        this.timestamp = timestamp;
        this.accuracy = accuracy;
        this.label = label;
        this.values = values;
        this.sensorType = sensorType;
    }

    /**
     * Returns -1, 0 or 1 from the sign of the timestamp difference.
     */
    public int compareTimestamp(SensorReading t) {
        return Long.signum(timestamp - t.timestamp);
    }

    /**
     * Leaves duration and sequence unset. setLabel and setSensorType throw NullPointerException on
     * null, and build needs a sensor type, so label and sensorType must both be non-null.
     */
    @Override
    public MessageLite toPacket() {
        SensorProto.SensorEvent2.SensorEventBuilder sensorBuilder =
                SensorProto.SensorEvent2.newBuilder();
        sensorBuilder.setLabel(label);
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < values.length; i++) {
            sensorBuilder.addValue(values[i]);
        }

        sensorBuilder.setAccuracy(accuracy);
        sensorBuilder.setSensorType(sensorType);
        sensorBuilder.setTimestamp(timestamp);
        return sensorBuilder.build();
    }

    @Override
    public int compareTo(SensorReading o) {
        return compareTimestamp(o);
    }
}
