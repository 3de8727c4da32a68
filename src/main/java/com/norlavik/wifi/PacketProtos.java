/*
 * Defines a protobuf lite message for one wifi observation with nine fields, each tracked by a
 * presence bit in bitField, together with its builder. The builder sets a bit with each setter or
 * parsed tag, buildPartial copies values and bits into a new message, and build also demands
 * timestamp, bssid and strength. The message caches its serialized size and its initialization
 * result. writeTo first runs getSerializedSize so the size is memoized before writing.
 */
package com.norlavik.wifi;

import java.io.IOException;

public final class PacketProtos {

	/**
	 * Instances come only from the Builder or the default instance; buildPartial sets the fields
	 * once, and afterwards only the string fields swap between String and ByteString form.
	 */
	public static final class PacketProto extends com.google.protobuf.GeneratedMessageLite {
		// Use PacketProto.newBuilder() to construct.
		private PacketProto(Builder builder) {
			super(builder);
		}

		/**
		 * Used only for the default instance; it skips the builder so the static block can set
		 * defaults through initFields.
		 */
		private PacketProto(boolean noInit) {
		}

		/**
		 * Assigned in the static block at the end of the class, with every bit clear and every
		 * field at its zero or empty value.
		 */
		private static final PacketProto defaultInstance;

		public static PacketProto getDefaultInstance() {
			return defaultInstance;
		}

		public PacketProto getDefaultInstanceForType() {
			return defaultInstance;
		}

		/**
		 * Presence mask: 0x1 timestamp, 0x2 bssid, 0x4 strength, 0x8 channel, 0x10 beaconInterval,
		 * 0x20 ssid, 0x40 source, 0x80 extraLong, 0x100 extraInt.
		 */
		private int bitField;
		private long timestamp;

		public boolean hasTimestamp() {
			return ((bitField & 0x00000001) == 0x00000001);
		}

		/**
		 * Returns the stored value whether or not hasTimestamp is true; an absent field reads as
		 * 0, and the other numeric getters behave the same way.
		 */
		public long getTimestamp() {
			return timestamp;
		}

		private long bssid;

		public boolean hasBssid() {
			return ((bitField & 0x00000002) == 0x00000002);
		}

		public long getBssid() {
			return bssid;
		}

		private int strength;

		public boolean hasStrength() {
			return ((bitField & 0x00000004) == 0x00000004);
		}

		public int getStrength() {
			return strength;
		}

		private int channel;

		public boolean hasChannel() {
			return ((bitField & 0x00000008) == 0x00000008);
		}

		public int getChannel() {
			return channel;
		}

		private int beaconInterval;

		public boolean hasBeaconInterval() {
			return ((bitField & 0x00000010) == 0x00000010);
		}

		public int getBeaconInterval() {
			return beaconInterval;
		}

		// holds either a String or its encoded bytes
		private Object ssid;

		public boolean hasSsid() {
			return ((bitField & 0x00000020) == 0x00000020);
		}

		/**
		 * Decodes the stored bytes on first read and keeps the String only when they are valid
		 * UTF-8, so later reads skip decoding.
		 */
		public String getSsid() {
			Object ref = ssid;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
				String s = bs.toStringUtf8();
				// Invalid bytes still give a String with replacement characters, but ssid keeps
				// the bytes so a later getSsidBytes returns them unchanged.
				if (com.google.protobuf.Internal.isValidUtf8(bs)) {
					ssid = s;
				}
				return s;
			}
		}

		/**
		 * Reverse of getSsid: encodes a String once and keeps the ByteString, so repeated size and
		 * write passes share one encoding.
		 */
		private com.google.protobuf.ByteString getSsidBytes() {
			Object ref = ssid;
			if (ref instanceof String) {
				com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				ssid = b;
				return b;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		// holds either a String or its encoded bytes
		private Object source;

		public boolean hasSource() {
			return ((bitField & 0x00000040) == 0x00000040);
		}

		/**
		 * Same lazy decode as getSsid, applied to source.
		 */
		public String getSource() {
			Object ref = source;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
				String s = bs.toStringUtf8();
				if (com.google.protobuf.Internal.isValidUtf8(bs)) {
					source = s;
				}
				return s;
			}
		}

		/**
		 * Same caching as getSsidBytes, applied to source.
		 */
		private com.google.protobuf.ByteString getSourceBytes() {
			Object ref = source;
			if (ref instanceof String) {
				com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				source = b;
				return b;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		private long extraLong;

		public boolean hasExtraLong() {
			return ((bitField & 0x00000080) == 0x00000080);
		}

		public long getExtraLong() {
			return extraLong;
		}

		private int extraInt;

		public boolean hasExtraInt() {
			return ((bitField & 0x00000100) == 0x00000100);
		}

		public int getExtraInt() {
			return extraInt;
		}

		/**
		 * Sets zero defaults only for the default instance; built messages take every value from
		 * the builder instead.
		 */
		private void initFields() {
			timestamp = 0L;
			bssid = 0L;
			strength = 0;
			channel = 0;
			beaconInterval = 0;
			ssid = "";
			source = "";
			extraLong = 0L;
			extraInt = 0;
		}

		/**
		 * Tri-state cache: -1 not yet checked, 0 missing a required field, 1 complete; caching
		 * holds because bitField does not change after buildPartial.
		 */
		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized == 1) {
				return true;
			}
			if (isInitialized == 0) {
				return false;
			}

			// Only timestamp, bssid and strength are required; a message lacking any of them fails
			// here, and build then throws.
			if (!hasTimestamp()) {
				memoizedIsInitialized = 0;
				return false;
			}
			if (!hasBssid()) {
				memoizedIsInitialized = 0;
				return false;
			}
			if (!hasStrength()) {
				memoizedIsInitialized = 0;
				return false;
			}
			memoizedIsInitialized = 1;
			return true;
		}

		@Override
		public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
			// Memoizes the size first, which also turns ssid and source into ByteString form
			// before the writes below.
			getSerializedSize();
			if (((bitField & 0x00000001) == 0x00000001)) {
				// Field numbers and encodings here must match the tags read in Builder.mergeFrom,
				// field by field.
				output.writeFixed64(1, timestamp);
			}
			if (((bitField & 0x00000002) == 0x00000002)) {
				output.writeUInt64(2, bssid);
			}
			if (((bitField & 0x00000004) == 0x00000004)) {
				// Zigzag encoding keeps small negatives short: -70 becomes 139, a two-byte varint,
				// where a plain int32 would take ten bytes.
				output.writeSInt32(3, strength);
			}
			if (((bitField & 0x00000008) == 0x00000008)) {
				output.writeUInt32(4, channel);
			}
			if (((bitField & 0x00000010) == 0x00000010)) {
				output.writeUInt32(5, beaconInterval);
			}
			if (((bitField & 0x00000020) == 0x00000020)) {
				output.writeBytes(6, getSsidBytes());
			}
			if (((bitField & 0x00000040) == 0x00000040)) {
				output.writeBytes(7, getSourceBytes());
			}
			if (((bitField & 0x00000080) == 0x00000080)) {
				output.writeFixed64(8, extraLong);
			}
			if (((bitField & 0x00000100) == 0x00000100)) {
				output.writeFixed32(9, extraInt);
			}
		}

		/**
		 * -1 until first computed; since fields don't change after building, the first total is
		 * reused.
		 */
		private int memoizedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSize;
			if (size != -1) {
				return size;
			}

			// Example: with only timestamp, bssid 1 and strength -70 set, the total is 9 + 2 + 3 =
			// 14 bytes, each part counting one tag byte.
			size = 0;
			if (((bitField & 0x00000001) == 0x00000001)) {
				size += com.google.protobuf.CodedOutputStream.computeFixed64Size(1, timestamp);
			}
			if (((bitField & 0x00000002) == 0x00000002)) {
				size += com.google.protobuf.CodedOutputStream.computeUInt64Size(2, bssid);
			}
			if (((bitField & 0x00000004) == 0x00000004)) {
				size += com.google.protobuf.CodedOutputStream.computeSInt32Size(3, strength);
			}
			if (((bitField & 0x00000008) == 0x00000008)) {
				size += com.google.protobuf.CodedOutputStream.computeUInt32Size(4, channel);
			}
			if (((bitField & 0x00000010) == 0x00000010)) {
				size += com.google.protobuf.CodedOutputStream.computeUInt32Size(5, beaconInterval);
			}
			if (((bitField & 0x00000020) == 0x00000020)) {
				size += com.google.protobuf.CodedOutputStream.computeBytesSize(6, getSsidBytes());
			}
			if (((bitField & 0x00000040) == 0x00000040)) {
				size += com.google.protobuf.CodedOutputStream.computeBytesSize(7, getSourceBytes());
			}
			if (((bitField & 0x00000080) == 0x00000080)) {
				size += com.google.protobuf.CodedOutputStream.computeFixed64Size(8, extraLong);
			}
			if (((bitField & 0x00000100) == 0x00000100)) {
				size += com.google.protobuf.CodedOutputStream.computeFixed32Size(9, extraInt);
			}
			memoizedSize = size;
			return size;
		}

		private static final long serialVersionUID = 0L;

		@Override
		protected Object writeReplace() throws java.io.ObjectStreamException {
			return super.writeReplace();
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public Builder toBuilder() {
			// Copies only present fields, so the new builder's bits equal this message's bits.
			return newBuilder().mergeFrom(this);
		}

		public static final class Builder extends
				com.google.protobuf.GeneratedMessageLite.Builder<PacketProto, Builder> {
			// Construct using com.norlavik.wifi.PacketProtos.PacketProto.newBuilder()
			private Builder() {
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
			}

			private static Builder create() {
				return new Builder();
			}

			public Builder copy() {
				// Snapshots the current values through buildPartial, which skips the
				// required-field check, then merges them into a fresh builder.
				return create().mergeFrom(buildPartial());
			}

			@Override
			public Builder clone() {
				return copy();
			}

			@Override
			public PacketProto getDefaultInstanceForType() {
				return PacketProto.getDefaultInstance();
			}

			public boolean isInitialized() {
				// Builds a throwaway message to reuse its required-field check.
				return buildPartial().isInitialized();
			}

			public PacketProto build() {
				PacketProto result = buildPartial();
				if (!result.isInitialized()) {
					// Reached when timestamp, bssid or strength was never set; buildPartial still
					// returns an incomplete message for such cases.
					throw newUninitializedMessageException(
							result);
				}
				return result;
			}

			public PacketProto buildPartial() {
				PacketProto result = new PacketProto(this);
				// Every value is copied; only the bits decide which fields count as present, so an
				// unset field carries the builder's default.
				int from_bitField = bitField;
				int to_bitField = 0;
				if (((from_bitField & 0x00000001) == 0x00000001)) {
					to_bitField |= 0x00000001;
				}
				result.timestamp = timestamp;
				if (((from_bitField & 0x00000002) == 0x00000002)) {
					to_bitField |= 0x00000002;
				}
				result.bssid = bssid;
				if (((from_bitField & 0x00000004) == 0x00000004)) {
					to_bitField |= 0x00000004;
				}
				result.strength = strength;
				if (((from_bitField & 0x00000008) == 0x00000008)) {
					to_bitField |= 0x00000008;
				}
				result.channel = channel;
				if (((from_bitField & 0x00000010) == 0x00000010)) {
					to_bitField |= 0x00000010;
				}
				result.beaconInterval = beaconInterval;
				if (((from_bitField & 0x00000020) == 0x00000020)) {
					to_bitField |= 0x00000020;
				}
				result.ssid = ssid;
				if (((from_bitField & 0x00000040) == 0x00000040)) {
					to_bitField |= 0x00000040;
				}
				result.source = source;
				if (((from_bitField & 0x00000080) == 0x00000080)) {
					to_bitField |= 0x00000080;
				}
				result.extraLong = extraLong;
				if (((from_bitField & 0x00000100) == 0x00000100)) {
					to_bitField |= 0x00000100;
				}
				result.extraInt = extraInt;
				// The builder stays usable after this; later setters change only the builder, not
				// the returned message.
				result.bitField = to_bitField;
				return result;
			}

			@Override
			public Builder mergeFrom(PacketProto other) {
				// The default instance has no bits set, so merging it would change nothing.
				if (other == PacketProto.getDefaultInstance()) {
					return this;
				}
				// Only present fields overwrite; absent ones leave this builder's values and bits
				// as they were.
				if (other.hasTimestamp()) {
					setTimestamp(other.getTimestamp());
				}
				if (other.hasBssid()) {
					setBssid(other.getBssid());
				}
				if (other.hasStrength()) {
					setStrength(other.getStrength());
				}
				if (other.hasChannel()) {
					setChannel(other.getChannel());
				}
				if (other.hasBeaconInterval()) {
					setBeaconInterval(other.getBeaconInterval());
				}
				if (other.hasSsid()) {
					// getSsid decodes here, so a message holding invalid UTF-8 bytes merges in as
					// a String with replacement characters.
					setSsid(other.getSsid());
				}
				if (other.hasSource()) {
					setSource(other.getSource());
				}
				if (other.hasExtraLong()) {
					setExtraLong(other.getExtraLong());
				}
				if (other.hasExtraInt()) {
					setExtraInt(other.getExtraInt());
				}
				return this;
			}

			@Override
			public Builder mergeFrom(
					com.google.protobuf.CodedInputStream input,
					com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
				while (true) {
					// Each tag is the field number shifted left by three, OR'd with the wire type;
					// 0 means end of input.
					int tag = input.readTag();
					// A repeated tag overwrites the earlier value, so the last occurrence wins.
					switch (tag) {
					case 0:

						return this;
					default: {
						// Unknown tags go to parseUnknownField; returning false there ends the merge.
						if (!parseUnknownField(input, extensionRegistry, tag)) {

							return this;
						}
						break;
					}
					// 9 is 1<<3 | 1: field 1 as a fixed 64-bit value.
					case 9: {
						bitField |= 0x00000001;
						timestamp = input.readFixed64();
						break;
					}
					// 16 is 2<<3 | 0: field 2 as a varint.
					case 16: {
						bitField |= 0x00000002;
						bssid = input.readUInt64();
						break;
					}
					case 24: {
						bitField |= 0x00000004;
						strength = input.readSInt32();
						break;
					}
					case 32: {
						bitField |= 0x00000008;
						channel = input.readUInt32();
						break;
					}
					case 40: {
						bitField |= 0x00000010;
						beaconInterval = input.readUInt32();
						break;
					}
					// 50 is 6<<3 | 2, length-delimited; the raw bytes are kept and decoded to a
					// String only on first read.
					case 50: {
						bitField |= 0x00000020;
						ssid = input.readBytes();
						break;
					}
					case 58: {
						bitField |= 0x00000040;
						source = input.readBytes();
						break;
					}
					// 65 is 8<<3 | 1 and 77 is 9<<3 | 5, the fixed 64-bit and 32-bit extras.
					case 65: {
						bitField |= 0x00000080;
						extraLong = input.readFixed64();
						break;
					}
					case 77: {
						bitField |= 0x00000100;
						extraInt = input.readFixed32();
						break;
					}
					}
				}
			}

			/**
			 * Same bit layout as the message's bitField; buildPartial copies it across bit by bit.
			 */
			private int bitField;

			private long timestamp;

			public Builder setTimestamp(long value) {
				bitField |= 0x00000001;
				timestamp = value;

				return this;
			}

			private long bssid;

			public Builder setBssid(long value) {
				bitField |= 0x00000002;
				bssid = value;

				return this;
			}

			private int strength;

			public Builder setStrength(int value) {
				bitField |= 0x00000004;
				strength = value;

				return this;
			}

			private int channel;

			public Builder setChannel(int value) {
				bitField |= 0x00000008;
				channel = value;

				return this;
			}

			private int beaconInterval;

			public Builder setBeaconInterval(int value) {
				bitField |= 0x00000010;
				beaconInterval = value;

				return this;
			}

			/**
			 * Starts as the empty String, so buildPartial hands the message a non-null value even
			 * when ssid is absent.
			 */
			private Object ssid = "";

			public Builder setSsid(String value) {
				// Null is rejected because the getters and encoders cast this field to String or
				// ByteString.
				if (value == null) {
					throw new NullPointerException();
				}
				bitField |= 0x00000020;
				ssid = value;

				return this;
			}

			private Object source = "";

			public Builder setSource(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField |= 0x00000040;
				source = value;

				return this;
			}

			private long extraLong;

			public Builder setExtraLong(long value) {
				bitField |= 0x00000080;
				extraLong = value;

				return this;
			}

			private int extraInt;

			public Builder setExtraInt(int value) {
				bitField |= 0x00000100;
				extraInt = value;

				return this;
			}
		}

		static {
			// Built once when the class loads; getDefaultInstance and the shortcut in mergeFrom
			// return or compare against this exact object.
			defaultInstance = new PacketProto(true);
			defaultInstance.initFields();
		}
	}
}
