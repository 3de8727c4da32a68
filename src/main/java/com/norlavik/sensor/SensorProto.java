package com.norlavik.sensor;

import com.a.b.d_2;
import com.a.b.e;
import com.a.b.f;
import com.a.b.g;
import com.a.b.i;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SensorProto {

    /**
     * Builder bit values differ from message bit values: builder bit 2 marks the values list as
     * mutable, so label is 8 in the builder but 4 in the message, and buildPartial maps one set to
     * the other.
     */
    public static final class SensorEvent2 extends f {

        private static final long serialVersionUID = 0L;
        private static final SensorEvent2 defaultInstance;

        static {
            defaultInstance = new SensorEvent2(true);
            defaultInstance.initFields();
        }

        private Object label;
        private SensorType sensorType;
        private long timestamp;
        private List<Float> values;
        /**
         * Written by K() and read by a(); a() calls K() first so the packed length is known before
         * it is written.
         */
        private int valuesByteSize = -1;
        private int accuracy;
        private long duration;
        private int sequence;
        private int bitField;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        private SensorEvent2(SensorEventBuilder builder) {
            super(builder);
        }

        private SensorEvent2(boolean noInit) {
        }

        public static SensorEvent2 getDefaultInstance() {
            return defaultInstance;
        }

        public static SensorEventBuilder newBuilder() {
            return SensorEventBuilder.create();
        }

        private com.a.b.b_2 getLabelBytes() {
            Object ref = label;
            com.a.b.b_2 b = null;
            if ((ref instanceof String)) {
                b = com.a.b.b_2.a((String) ref);
                label = b;
            } else {
                b = (com.a.b.b_2) ref;
            }
            return b;
        }

        private void initFields() {
            timestamp = 0L;
            values = Collections.emptyList();
            accuracy = 0;
            label = "";
            sensorType = SensorType.ACCELEROMETER;
            duration = 0L;
            sequence = 0;
        }

        @Override
        public int K() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((bitField & 1) == 1) {
                size += d_2.e(1, timestamp);
            }
            // Each float takes 4 bytes. With values present, one tag byte and the varint length
            // come before the data; for 3 values that is 12 + 1 + 1 bytes.
            int dataSize = 4 * getValuesList().size();
            size += dataSize;
            if (!getValuesList().isEmpty()) {
                size += 1;
                size += d_2.g(dataSize);
            }
            valuesByteSize = dataSize;
            if ((bitField & 2) == 2) {
                size += d_2.f(3, accuracy);
            }
            if ((bitField & 4) == 4) {
                size += d_2.b(4, getLabelBytes());
            }
            if ((bitField & 8) == 8) {
                size += d_2.g(5, sensorType.getNumber());
            }
            if ((bitField & 16) == 16) {
                size += d_2.e(6, duration);
            }
            if ((bitField & 32) == 32) {
                size += d_2.e(7, sequence);
            }
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public void a(d_2 output) throws IOException {
            K();
            if ((bitField & 1) == 1) {
                output.b(1, timestamp);
            }
            if (getValuesList().size() > 0) {
                // 18 is the packed-values tag that mergeFromStream reads as case 18.
                output.n(18);
                output.n(valuesByteSize);
            }
            for (int i = 0; i < values.size(); i++) {
                output.a(values.get(i));
            }

            if ((bitField & 2) == 2) {
                output.b(3, accuracy);
            }
            if ((bitField & 4) == 4) {
                output.a(4, getLabelBytes());
            }
            if ((bitField & 8) == 8) {
                output.c(5, sensorType.getNumber());
            }
            if ((bitField & 16) == 16) {
                output.b(6, duration);
            }
            if ((bitField & 32) == 32) {
                output.a(7, sequence);
            }
        }

        public boolean hasTimestamp() {
            return (bitField & 1) == 1;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public List<Float> getValuesList() {
            return values;
        }

        public boolean hasAccuracy() {
            return (bitField & 2) == 2;
        }

        public int getAccuracy() {
            return accuracy;
        }

        public boolean hasLabel() {
            return (bitField & 4) == 4;
        }

        public String getLabel() {
            Object ref = label;
            if ((ref instanceof String)) {
                return (String) ref;
            } else {
                com.a.b.b_2 bs = (com.a.b.b_2) ref;
                String s = bs.b();
                if (g.a(bs)) {
                    label = s;
                }
                return s;
            }
        }

        public boolean hasSensorType() {
            return (bitField & 8) == 8;
        }

        public SensorType getSensorType() {
            return sensorType;
        }

        public boolean hasDuration() {
            return (bitField & 16) == 16;
        }

        public long getDuration() {
            return duration;
        }

        public boolean hasSequence() {
            return (bitField & 32) == 32;
        }

        public int getSequence() {
            return sequence;
        }

        public final boolean isInitialized() {
            // Caches the result: -1 means not yet checked, 0 means false, 1 means true. Only the
            // sensor type is required.
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            } else if (!hasSensorType()) {
                memoizedIsInitialized = 0;
                return false;
            } else {
                memoizedIsInitialized = 1;
                return true;
            }
        }

        @Override
        protected Object writeReplace() {
            return super.writeReplace();
        }

        public static enum SensorType {

            ACCELEROMETER(0, 1),
            GYROSCOPE(1, 4),
            MAGNETIC_FIELD(2, 5),
            TYPE_PRESSURE(3, 6),
            COMPASS(4, 50),
            ;
            private static g.a_2<SensorType> internalValueMap =
                    new g.a_2<SensorType>() {
                    };
            private final int value;

            private SensorType(int index, int value) {
                this.value = value;
            }

            /**
             * Maps a wire number back to its constant, or returns null when the number is unknown.
             */
            public static SensorType forNumber(int value) {
                switch (value) {
                    case 1:
                        return ACCELEROMETER;
                    case 4:
                        return GYROSCOPE;
                    case 5:
                        return MAGNETIC_FIELD;
                    case 6:
                        return TYPE_PRESSURE;
                    case 50:
                        return COMPASS;
                    default:
                        return null;
                }
            }

            public final int getNumber() {
                return value;
            }
        }

        public static final class SensorEventBuilder extends f.a_2 {
            private Object label;
            private SensorType sensorType;
            private long timestamp;
            private int accuracy;
            private long duration;
            private int sequence;
            private int bitField;
            private List<Float> values;

            private SensorEventBuilder() {
                values = Collections.emptyList();
                label = "";
                sensorType = SensorType.ACCELEROMETER;
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
            }

            private static SensorEventBuilder create() {
                return new SensorEventBuilder();
            }

            /**
             * Copies the list before the first change so a list shared with a built message, or
             * the empty default, is never changed.
             */
            private void ensureValuesMutable() {
                if ((bitField & 2) != 2) {
                    values = new ArrayList<Float>(values);
                    bitField |= 2;
                }
            }

            public SensorEventBuilder copyBuilder() {
                return (create()).mergeFromEvent(buildPartial());
            }

            public SensorEventBuilder addValue(float value) {
                ensureValuesMutable();
                values.add(value);
                return this;
            }

            public SensorEventBuilder setAccuracy(int value) {
                bitField |= 4;
                accuracy = value;
                return this;
            }

            public SensorEventBuilder setTimestamp(long value) {
                bitField |= 1;
                timestamp = value;
                return this;
            }

            public SensorEventBuilder mergeFromStream(com.a.b.c_2 input, e extensionRegistry) {

                while (true) {
                    int tag = input.a();
                    switch (tag) {
                        case 0:
                            break;
                        case 9:
                            bitField |= 1;
                            timestamp = input.g();
                            continue;
                        case 18:
                            // Reads a packed run by limiting input to the stated length, reading
                            // floats until the limit, then restoring the old limit.
                            int length = input.d(input.o());
                            while (input.s() > 0) {
                                addValue(input.d());
                            }
                            input.e(length);
                            continue;
                        case 21:
                            ensureValuesMutable();
                            values.add(input.d());
                            continue;
                        case 24:
                            bitField |= 4;
                            accuracy = input.k();
                            continue;
                        case 34:
                            bitField |= 8;
                            label = input.j();
                            continue;
                        case 40:
                            // Unknown sensor type numbers are dropped and leave the field unset.
                            int valueBoxedInt = input.l();
                            SensorType value = SensorType.forNumber(valueBoxedInt);
                            if (value != null) {
                                bitField |= 16;
                                sensorType = value;
                            }
                            continue;
                        case 49:
                            bitField |= 32;
                            duration = input.g();
                            continue;
                        case 61:
                            bitField |= 64;
                            sequence = input.h();
                            continue;
                        default:
                            if (!a(input, extensionRegistry, tag)) {
                                return this;
                            }
                            continue;
                    }
                    return this;
                }
            }

            public SensorEventBuilder setSensorType(SensorType value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                bitField |= 16;
                sensorType = value;
                return this;
            }

            public SensorEventBuilder mergeFromEvent(SensorEvent2 other) {
                if (other == getDefaultInstance()) {
                    return this;
                }

                if (other.hasTimestamp()) {
                    setTimestamp(other.getTimestamp());
                }
                if (!other.values.isEmpty()) {
                    if (values.isEmpty()) {
                        // Shares the other message's list without copying and marks it read-only;
                        // ensureValuesMutable copies it before any later add.
                        values = other.values;
                        bitField &= -3;
                    } else {
                        ensureValuesMutable();
                        values.addAll(other.values);
                    }
                }
                if (other.hasAccuracy()) {
                    setAccuracy(other.getAccuracy());
                }
                if (other.hasLabel()) {
                    setLabel(other.getLabel());
                }
                if (other.hasSensorType()) {
                    setSensorType(other.getSensorType());
                }
                if (other.hasDuration()) {
                    setDuration(other.getDuration());
                }
                if (other.hasSequence()) {
                    setSequence(other.getSequence());
                }
                return this;
            }

            public SensorEventBuilder setLabel(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                bitField |= 8;
                label = value;
                return this;
            }

            @Override
            public com.a.b.a_2.a_3 b(com.a.b.c_2 input, e extensionRegistry) {
                return mergeFromStream(input, extensionRegistry);
            }

            public SensorEventBuilder setSequence(int value) {
                bitField |= 64;
                sequence = value;
                return this;
            }

            public SensorEventBuilder setDuration(long value) {
                bitField |= 32;
                duration = value;
                return this;
            }

            public SensorEvent2 buildChecked() {
                SensorEvent2 result = buildPartial();
                if (!result.isInitialized()) {
                    throw a(result);
                }
                return result;
            }

            @Override
            public i.a_2 c(com.a.b.c_2 input, e extensionRegistry) {
                return mergeFromStream(input, extensionRegistry);
            }

            public SensorEvent2 buildPartial() {
                SensorEvent2 result = new SensorEvent2(this);
                int from_bitField = bitField;
                int to_bitField = 0;
                if ((from_bitField & 1) == 1) {
                    to_bitField |= 1;
                }
                result.timestamp = timestamp;
                if ((this.bitField & 2) == 2) {
                    // The list is frozen and shared with the message, and the mutable bit is
                    // cleared so the next add on this builder makes a new copy.
                    values = Collections.unmodifiableList(values);
                    bitField &= -3;
                }
                result.values = values;
                if ((from_bitField & 4) == 4) {
                    to_bitField |= 2;
                }
                result.accuracy = accuracy;
                if ((from_bitField & 8) == 8) {
                    to_bitField |= 4;
                }
                result.label = label;
                if ((from_bitField & 16) == 16) {
                    to_bitField |= 8;
                }
                result.sensorType = sensorType;
                if ((from_bitField & 32) == 32) {
                    to_bitField |= 16;
                }
                result.duration = duration;
                if ((from_bitField & 64) == 64) {
                    to_bitField |= 32;
                }
                result.sequence = sequence;
                result.bitField = to_bitField;
                return result;
            }

            @Override
            public Object clone() {
                return copyBuilder();
            }

            @Override
            public f.a_2 d() {
                return copyBuilder();
            }

            @Override
            public com.a.b.a_2.a_3 e() {
                return copyBuilder();
            }

            @Override
            public i f() {
                return buildPartial();
            }
        }
    }
}
