/*
 * Encodes and decodes one sensor event in the protocol buffers wire format, written out by hand on
 * top of protobuf-lite's base classes. Data enters through SensorEventBuilder, either from its
 * setters or from tags parsed in mergeFrom. buildPartial copies that data into a SensorEvent2,
 * which has getters but no setters. The message records which optional fields were set in a bit
 * mask and caches its encoded size. writeTo emits the set fields in field-number order, with the
 * floats as one packed field 2, and build rejects a message without a sensor type.
 */
package com.norlavik.sensor;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SensorProto {

    /**
     * Fields are written only by buildPartial and read through getters. The has-bits in bitField
     * are: 1 timestamp, 2 accuracy, 4 label, 8 sensorType, 16 duration, 32 sequence.
     */
    public static final class SensorEvent2 extends GeneratedMessageLite {

        private static final long serialVersionUID = 0L;
        private static final SensorEvent2 defaultInstance;

        static {
            // The default instance is built without a builder, holds the initFields defaults and
            // has no bits set. mergeFrom(SensorEvent2) recognises it by identity and treats it as
            // empty.
            defaultInstance = new SensorEvent2(true);
            defaultInstance.initFields();
        }

        /**
         * Holds either a String or a ByteString; getLabel and getLabelBytes swap in the converted
         * form so the conversion is cached.
         */
        private Object label;
        private SensorType sensorType;
        private long timestamp;
        private List<Float> values;
        /**
         * Written by getSerializedSize() and read by writeTo(); writeTo() calls getSerializedSize()
         * first so the packed length is known before
         * it is written.
         */
        private int valuesByteSize = -1;
        private int accuracy;
        private long duration;
        private int sequence;
        private int bitField;
        /**
         * -1 means not yet computed, while 0 and 1 cache false and true.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * Stays -1 until the first getSerializedSize call and is never reset afterwards.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Used by buildPartial, which then fills the fields directly.
         */
        private SensorEvent2(SensorEventBuilder builder) {
            super(builder);
        }

        /**
         * Used only for the default instance. The flag is ignored, and initFields supplies the
         * defaults.
         */
        private SensorEvent2(boolean noInit) {
        }

        public static SensorEvent2 getDefaultInstance() {
            return defaultInstance;
        }

        public SensorEvent2 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public static SensorEventBuilder newBuilder() {
            return SensorEventBuilder.create();
        }

        public SensorEventBuilder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies the fields this message has set into a fresh builder.
         */
        public SensorEventBuilder toBuilder() {
            return newBuilder().mergeFrom(this);
        }

        /**
         * Converts a String label to UTF-8 bytes once and stores the ByteString back into label,
         * so the size pass and the write pass reuse it.
         */
        private ByteString getLabelBytes() {
            Object ref = label;
            ByteString b = null;
            if ((ref instanceof String)) {
                b = ByteString.copyFromUtf8((String) ref);
                label = b;
            } else {
                b = (ByteString) ref;
            }
            return b;
        }

        private void initFields() {
            timestamp = 0L;
            values = Collections.emptyList();
            accuracy = 0;
            label = "";
            // ACCELEROMETER is what getSensorType reports when no type was set, but hasSensorType
            // stays false.
            sensorType = SensorType.ACCELEROMETER;
            duration = 0L;
            sequence = 0;
        }

        /**
         * Tagged fields are counted only when their has-bit is set. The packed floats add 4 bytes
         * each plus one tag byte and a varint length; for example, 3 values give 12 + 1 + 1 = 14
         * bytes.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((bitField & 1) == 1) {
                size += CodedOutputStream.computeFixed64Size(1, timestamp);
            }
            int dataSize = 4 * getValuesList().size();
            size += dataSize;
            if (!getValuesList().isEmpty()) {
                size += 1;
                size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
            }
            // Stored for writeTo, which needs the packed length. It is set only on the first,
            // uncached pass.
            valuesByteSize = dataSize;
            if ((bitField & 2) == 2) {
                size += CodedOutputStream.computeUInt32Size(3, accuracy);
            }
            if ((bitField & 4) == 4) {
                size += CodedOutputStream.computeBytesSize(4, getLabelBytes());
            }
            if ((bitField & 8) == 8) {
                size += CodedOutputStream.computeEnumSize(5, sensorType.getNumber());
            }
            if ((bitField & 16) == 16) {
                size += CodedOutputStream.computeFixed64Size(6, duration);
            }
            if ((bitField & 32) == 32) {
                size += CodedOutputStream.computeFixed32Size(7, sequence);
            }
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((bitField & 1) == 1) {
                output.writeFixed64(1, timestamp);
            }
            if (getValuesList().size() > 0) {
                // 18 is the packed-values tag that mergeFrom reads as case 18.
                output.writeRawVarint32(18);
                output.writeRawVarint32(valuesByteSize);
            }
            // Writes 4 bytes per float with no tags, matching the length written above; an empty
            // list writes nothing.
            for (int i = 0; i < values.size(); i++) {
                output.writeFloatNoTag(values.get(i));
            }

            // The remaining fields follow in field-number order, each written only when its
            // has-bit is set.
            if ((bitField & 2) == 2) {
                output.writeUInt32(3, accuracy);
            }
            if ((bitField & 4) == 4) {
                output.writeBytes(4, getLabelBytes());
            }
            if ((bitField & 8) == 8) {
                output.writeEnum(5, sensorType.getNumber());
            }
            if ((bitField & 16) == 16) {
                output.writeFixed64(6, duration);
            }
            if ((bitField & 32) == 32) {
                output.writeFixed32(7, sequence);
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

        /**
         * A ByteString label is decoded on every call until it proves to be valid UTF-8. Only then
         * is the String cached, so invalid bytes never get replaced by their lossy decoding.
         */
        public String getLabel() {
            Object ref = label;
            if ((ref instanceof String)) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (Internal.isValidUtf8(bs)) {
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

        /**
         * The message counts as initialized only when the sensor type was set, and the answer is
         * computed once and cached.
         */
        public final boolean isInitialized() {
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
        protected Object writeReplace() throws java.io.ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Each constant pairs an ordinal with the wire number returned by getNumber; the ordinal
         * argument is not stored.
         */
        public static enum SensorType implements Internal.EnumLite {

            ACCELEROMETER(0, 1),
            GYROSCOPE(1, 4),
            MAGNETIC_FIELD(2, 5),
            TYPE_PRESSURE(3, 6),
            COMPASS(4, 50),
            ;
            /**
             * Lets protobuf map wire numbers to constants through forNumber.
             */
            private static Internal.EnumLiteMap<SensorType> internalValueMap =
                    new Internal.EnumLiteMap<SensorType>() {
                        public SensorType findValueByNumber(int number) {
                            return SensorType.forNumber(number);
                        }
                    };
            private final int value;

            private SensorType(int index, int value) {
                this.value = value;
            }

            /**
             * Maps a wire number back to a constant, and unknown numbers give null: 50 gives
             * COMPASS, while 2 gives null.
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

        /**
         * The builder's has-bits differ from the message's: 1 timestamp, 2 marks the values list
         * as owned and mutable, 4 accuracy, 8 label, 16 sensorType, 32 duration, 64 sequence.
         * buildPartial shifts them down to the message layout.
         */
        public static final class SensorEventBuilder extends
                GeneratedMessageLite.Builder<SensorEvent2, SensorEventBuilder> {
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
             * Copy-on-write: the first add after construction, after buildPartial or after
             * adopting another message's list copies the values into a private ArrayList and sets
             * bit 2.
             */
            private void ensureValuesMutable() {
                if ((bitField & 2) != 2) {
                    values = new ArrayList<Float>(values);
                    bitField |= 2;
                }
            }

            @Override
            public SensorEventBuilder clone() {
                // Builds a partial message from this builder and merges it into a new builder.
                // buildPartial also freezes this builder's list, so its next add makes a copy.
                return (create()).mergeFrom(buildPartial());
            }

            @Override
            public SensorEvent2 getDefaultInstanceForType() {
                return SensorEvent2.getDefaultInstance();
            }

            /**
             * Builds a throwaway partial message just to ask it whether the sensor type is set.
             */
            public boolean isInitialized() {
                return buildPartial().isInitialized();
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

            @Override
            public SensorEventBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {

                // Reads tags until the end of input, which gives tag 0, or until parseUnknownField
                // refuses a tag. Each tag is the field number times 8 plus the wire type: 9 is
                // field 1 as fixed64, and 21 is field 2 as one unpacked float.
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            // Leaves the switch and reaches the return below.
                            break;
                        case 9:
                            bitField |= 1;
                            timestamp = input.readFixed64();
                            continue;
                        case 18:
                            // Reads a packed run of floats. The varint length bounds the inner
                            // loop, and popLimit restores the outer limit.
                            int length = input.pushLimit(input.readRawVarint32());
                            while (input.getBytesUntilLimit() > 0) {
                                addValue(input.readFloat());
                            }
                            input.popLimit(length);
                            continue;
                        case 21:
                            // Unpacked floats are accepted too and appended one at a time.
                            ensureValuesMutable();
                            values.add(input.readFloat());
                            continue;
                        case 24:
                            bitField |= 4;
                            accuracy = input.readUInt32();
                            continue;
                        case 34:
                            bitField |= 8;
                            label = input.readBytes();
                            continue;
                        case 40:
                            // An enum number without a constant is dropped, and the previous
                            // sensor type and its has-bit are kept.
                            int valueBoxedInt = input.readEnum();
                            SensorType value = SensorType.forNumber(valueBoxedInt);
                            if (value != null) {
                                bitField |= 16;
                                sensorType = value;
                            }
                            continue;
                        case 49:
                            bitField |= 32;
                            duration = input.readFixed64();
                            continue;
                        case 61:
                            bitField |= 64;
                            sequence = input.readFixed32();
                            continue;
                        default:
                            // Skips fields this message does not know, and a false result ends the
                            // merge.
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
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

            @Override
            public SensorEventBuilder mergeFrom(SensorEvent2 other) {
                // An identity check against the default instance, which has nothing set.
                if (other == getDefaultInstance()) {
                    return this;
                }

                if (other.hasTimestamp()) {
                    setTimestamp(other.getTimestamp());
                }
                // If this builder has no values yet, it adopts the other message's list and clears
                // bit 2. The next add then copies the list instead of changing the other
                // message's.
                if (!other.values.isEmpty()) {
                    if (values.isEmpty()) {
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

            /**
             * Throws through newUninitializedMessageException when the sensor type was never set.
             */
            public SensorEvent2 build() {
                SensorEvent2 result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies every field and translates builder bits to message bits one step lower, from
             * 4 to 2 and 8 to 4 up to 64 to 32. The values list is wrapped as unmodifiable and bit
             * 2 is cleared, so the message and builder share the list until the builder next adds.
             */
            public SensorEvent2 buildPartial() {
                SensorEvent2 result = new SensorEvent2(this);
                int from_bitField = bitField;
                int to_bitField = 0;
                if ((from_bitField & 1) == 1) {
                    to_bitField |= 1;
                }
                result.timestamp = timestamp;
                if ((this.bitField & 2) == 2) {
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
        }
    }
}
