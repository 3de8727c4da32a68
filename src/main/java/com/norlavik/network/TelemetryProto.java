package com.norlavik.network;

import java.io.IOException;

public final class TelemetryProto {
  /**
   * Message with required platform and timestamp and fifteen optional fields. It is immutable once
   * built apart from the lazy string caching, which does not alter content.
   */
  public static final class DeviceInfo extends
      com.google.protobuf.GeneratedMessageLite
     {
    private static final long serialVersionUID = 0L;

    /**
     * Only the builder's buildPartial creates populated messages, so field values are assigned by
     * it after this call.
     */
    private DeviceInfo(DeviceInfoBuilder builder) {
      super(builder);
    }
    /**
     * Leaves fields uninitialized. It is used only for the default instance, which the static
     * block fills in.
     */
    private DeviceInfo(boolean noInit) {}

    private static final DeviceInfo defaultInstance = new DeviceInfo(true);
    public static DeviceInfo getDefaultInstance() {
      return defaultInstance;
    }
    public DeviceInfo getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * One presence bit per field, with bit n standing for field n+1. The 17 fields use bits 0 to
     * 16 of this int.
     */
    private int bitField0;
    private Platform platform;
    public boolean hasPlatform() {
      return ((bitField0 & 0x00000001) == 0x00000001);
    }
    public Platform getPlatform() {
      return platform;
    }

    private long timestamp;
    public boolean hasTimestamp() {
      return ((bitField0 & 0x00000002) == 0x00000002);
    }
    public long getTimestamp() {
      return timestamp;
    }

    // String fields hold either a String or its UTF-8 ByteString, converted lazily
    private Object model;
    public boolean hasModel() {
      return ((bitField0 & 0x00000004) == 0x00000004);
    }
    /**
     * Returns an empty string when absent. Use hasModel to tell an unset field from one sent
     * empty. The other string getters behave the same way.
     */
    public String getModel() {
      Object ref = model;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        // The decoded String is cached only when the bytes are valid UTF-8. Otherwise the raw
        // bytes stay in the field, so re-serializing gives back exactly what was read, and each
        // call decodes them again.
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          model = s;
        }
        return s;
      }
    }
    /**
     * Encodes once and keeps the ByteString, so later size and write passes skip re-encoding.
     * getModel still works afterwards because it accepts either form.
     */
    private com.google.protobuf.ByteString getModelBytes() {
      Object ref = model;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        model = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private Object manufacturer;
    public boolean hasManufacturer() {
      return ((bitField0 & 0x00000008) == 0x00000008);
    }
    public String getManufacturer() {
      Object ref = manufacturer;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          manufacturer = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getManufacturerBytes() {
      Object ref = manufacturer;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        manufacturer = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private Object brand;
    public boolean hasBrand() {
      return ((bitField0 & 0x00000010) == 0x00000010);
    }
    public String getBrand() {
      Object ref = brand;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          brand = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getBrandBytes() {
      Object ref = brand;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        brand = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private Object osVersion;
    public boolean hasOsVersion() {
      return ((bitField0 & 0x00000020) == 0x00000020);
    }
    public String getOsVersion() {
      Object ref = osVersion;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          osVersion = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getOsVersionBytes() {
      Object ref = osVersion;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        osVersion = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private Object imei;
    public boolean hasImei() {
      return ((bitField0 & 0x00000040) == 0x00000040);
    }
    public String getImei() {
      Object ref = imei;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          imei = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getImeiBytes() {
      Object ref = imei;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        imei = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private Object serialNumber;
    public boolean hasSerialNumber() {
      return ((bitField0 & 0x00000080) == 0x00000080);
    }
    public String getSerialNumber() {
      Object ref = serialNumber;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          serialNumber = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getSerialNumberBytes() {
      Object ref = serialNumber;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        serialNumber = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private Object macAddress;
    public boolean hasMacAddress() {
      return ((bitField0 & 0x00000100) == 0x00000100);
    }
    public String getMacAddress() {
      Object ref = macAddress;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          macAddress = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getMacAddressBytes() {
      Object ref = macAddress;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        macAddress = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private Object locale;
    public boolean hasLocale() {
      return ((bitField0 & 0x00000200) == 0x00000200);
    }
    public String getLocale() {
      Object ref = locale;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          locale = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getLocaleBytes() {
      Object ref = locale;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        locale = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private Object carrier;
    public boolean hasCarrier() {
      return ((bitField0 & 0x00000400) == 0x00000400);
    }
    public String getCarrier() {
      Object ref = carrier;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          carrier = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getCarrierBytes() {
      Object ref = carrier;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        carrier = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private Object timezone;
    public boolean hasTimezone() {
      return ((bitField0 & 0x00000800) == 0x00000800);
    }
    public String getTimezone() {
      Object ref = timezone;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          timezone = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getTimezoneBytes() {
      Object ref = timezone;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        timezone = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private Object appVersion;
    public boolean hasAppVersion() {
      return ((bitField0 & 0x00001000) == 0x00001000);
    }
    public String getAppVersion() {
      Object ref = appVersion;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          appVersion = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getAppVersionBytes() {
      Object ref = appVersion;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        appVersion = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private Object networkType;
    public boolean hasNetworkType() {
      return ((bitField0 & 0x00002000) == 0x00002000);
    }
    public String getNetworkType() {
      Object ref = networkType;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          networkType = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getNetworkTypeBytes() {
      Object ref = networkType;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        networkType = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private Object screenResolution;
    public boolean hasScreenResolution() {
      return ((bitField0 & 0x00004000) == 0x00004000);
    }
    public String getScreenResolution() {
      Object ref = screenResolution;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          screenResolution = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getScreenResolutionBytes() {
      Object ref = screenResolution;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        screenResolution = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private Object hardware;
    public boolean hasHardware() {
      return ((bitField0 & 0x00008000) == 0x00008000);
    }
    public String getHardware() {
      Object ref = hardware;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          hardware = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getHardwareBytes() {
      Object ref = hardware;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        hardware = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private long bootTime;
    public boolean hasBootTime() {
      return ((bitField0 & 0x00010000) == 0x00010000);
    }
    public long getBootTime() {
      return bootTime;
    }

    /**
     * Defaults for the shared default instance only. The first constant of each enum and empty
     * strings match the builder's field initializers, so an unset field reads the same on both.
     */
    private void initFields() {
      platform = Platform.ANDROID;
      timestamp = 0L;
      model = "";
      manufacturer = "";
      brand = "";
      osVersion = "";
      imei = "";
      serialNumber = "";
      macAddress = "";
      locale = "";
      carrier = "";
      timezone = "";
      appVersion = "";
      networkType = "";
      screenResolution = "";
      hardware = "";
      bootTime = 0L;
    }
    /**
     * Three states: -1 not yet computed, 0 missing a required field, 1 ready. Caching is sound
     * because a built message's presence bits never change.
     */
    private byte memoizedIsInitialized = -1;
    // platform and timestamp are required
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      // Returns the cached answer, so the checks below run at most once per message.
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasPlatform()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasTimestamp()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws IOException {
      // Called first so memoizedSize is filled and every string field is turned into its
      // ByteString form before any bytes are written. The writes below then reuse those cached
      // ByteStrings.
      getSerializedSize();
      if (((bitField0 & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, platform.getNumber());
      }
      if (((bitField0 & 0x00000002) == 0x00000002)) {
        output.writeFixed64(2, timestamp);
      }
      if (((bitField0 & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getModelBytes());
      }
      if (((bitField0 & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getManufacturerBytes());
      }
      if (((bitField0 & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, getBrandBytes());
      }
      if (((bitField0 & 0x00000020) == 0x00000020)) {
        output.writeBytes(6, getOsVersionBytes());
      }
      if (((bitField0 & 0x00000040) == 0x00000040)) {
        output.writeBytes(7, getImeiBytes());
      }
      if (((bitField0 & 0x00000080) == 0x00000080)) {
        output.writeBytes(8, getSerialNumberBytes());
      }
      if (((bitField0 & 0x00000100) == 0x00000100)) {
        output.writeBytes(9, getMacAddressBytes());
      }
      if (((bitField0 & 0x00000200) == 0x00000200)) {
        output.writeBytes(10, getLocaleBytes());
      }
      if (((bitField0 & 0x00000400) == 0x00000400)) {
        output.writeBytes(11, getCarrierBytes());
      }
      if (((bitField0 & 0x00000800) == 0x00000800)) {
        output.writeBytes(12, getTimezoneBytes());
      }
      if (((bitField0 & 0x00001000) == 0x00001000)) {
        output.writeBytes(13, getAppVersionBytes());
      }
      if (((bitField0 & 0x00002000) == 0x00002000)) {
        output.writeBytes(14, getNetworkTypeBytes());
      }
      if (((bitField0 & 0x00004000) == 0x00004000)) {
        output.writeBytes(15, getScreenResolutionBytes());
      }
      if (((bitField0 & 0x00008000) == 0x00008000)) {
        output.writeBytes(16, getHardwareBytes());
      }
      if (((bitField0 & 0x00010000) == 0x00010000)) {
        output.writeFixed64(17, bootTime);
      }
    }

    /**
     * -1 marks the size as not yet computed. A real size is never negative, and the lazy
     * String/ByteString swaps do not change the encoded length, so the cached value stays valid.
     */
    private int memoizedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      // Absent fields add nothing. A field that was set explicitly to its default, such as an
      // empty string, still counts because presence is tracked by bit, not by value.
      size = 0;
      if (((bitField0 & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, platform.getNumber());
      }
      if (((bitField0 & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeFixed64Size(2, timestamp);
      }
      if (((bitField0 & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(3, getModelBytes());
      }
      if (((bitField0 & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(4, getManufacturerBytes());
      }
      if (((bitField0 & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(5, getBrandBytes());
      }
      if (((bitField0 & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(6, getOsVersionBytes());
      }
      if (((bitField0 & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(7, getImeiBytes());
      }
      if (((bitField0 & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(8, getSerialNumberBytes());
      }
      if (((bitField0 & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(9, getMacAddressBytes());
      }
      if (((bitField0 & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(10, getLocaleBytes());
      }
      if (((bitField0 & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(11, getCarrierBytes());
      }
      if (((bitField0 & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(12, getTimezoneBytes());
      }
      if (((bitField0 & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(13, getAppVersionBytes());
      }
      if (((bitField0 & 0x00002000) == 0x00002000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(14, getNetworkTypeBytes());
      }
      if (((bitField0 & 0x00004000) == 0x00004000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(15, getScreenResolutionBytes());
      }
      if (((bitField0 & 0x00008000) == 0x00008000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(16, getHardwareBytes());
      }
      if (((bitField0 & 0x00010000) == 0x00010000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeFixed64Size(17, bootTime);
      }
      memoizedSize = size;
      return size;
    }

    @Override
    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static DeviceInfoBuilder newBuilder() { return DeviceInfoBuilder.create(); }
    public DeviceInfoBuilder newBuilderForType() { return newBuilder(); }
    public DeviceInfoBuilder toBuilder() { return newBuilder().mergeFrom(this); }
    /**
     * Mutable builder. Setters reject null and mark presence, and build() enforces the required
     * fields.
     */
    public static final class DeviceInfoBuilder extends
        com.google.protobuf.GeneratedMessageLite.Builder<DeviceInfo, DeviceInfoBuilder> {
      private DeviceInfoBuilder() {
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
      }
      private static DeviceInfoBuilder create() {
        return new DeviceInfoBuilder();
      }

      @Override
      public DeviceInfoBuilder clone() {
        // Round-trips through a message, so only fields whose presence bit is set are carried into
        // the copy. Unset fields fall back to the new builder's defaults.
        return create().mergeFrom(buildPartial());
      }

      @Override
      public DeviceInfo getDefaultInstanceForType() {
        return DeviceInfo.getDefaultInstance();
      }

      public boolean isInitialized() {
        return buildPartial().isInitialized();
      }

      public DeviceInfo build() {
        // buildPartial never fails. This check is what enforces the required fields, and a missing
        // platform or timestamp throws here.
        DeviceInfo result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public DeviceInfo buildPartial() {
        // Every value is copied whether set or not. Only to_bitField decides presence, so an unset
        // field keeps its builder default but is neither serialized nor reported by hasX.
        DeviceInfo result = new DeviceInfo(this);
        int from_bitField = bitField;
        int to_bitField = 0;
        if (((from_bitField & 0x00000001) == 0x00000001)) {
          to_bitField |= 0x00000001;
        }
        result.platform = platform;
        if (((from_bitField & 0x00000002) == 0x00000002)) {
          to_bitField |= 0x00000002;
        }
        result.timestamp = timestamp;
        if (((from_bitField & 0x00000004) == 0x00000004)) {
          to_bitField |= 0x00000004;
        }
        result.model = model;
        if (((from_bitField & 0x00000008) == 0x00000008)) {
          to_bitField |= 0x00000008;
        }
        result.manufacturer = manufacturer;
        if (((from_bitField & 0x00000010) == 0x00000010)) {
          to_bitField |= 0x00000010;
        }
        result.brand = brand;
        if (((from_bitField & 0x00000020) == 0x00000020)) {
          to_bitField |= 0x00000020;
        }
        result.osVersion = osVersion;
        if (((from_bitField & 0x00000040) == 0x00000040)) {
          to_bitField |= 0x00000040;
        }
        result.imei = imei;
        if (((from_bitField & 0x00000080) == 0x00000080)) {
          to_bitField |= 0x00000080;
        }
        result.serialNumber = serialNumber;
        if (((from_bitField & 0x00000100) == 0x00000100)) {
          to_bitField |= 0x00000100;
        }
        result.macAddress = macAddress;
        if (((from_bitField & 0x00000200) == 0x00000200)) {
          to_bitField |= 0x00000200;
        }
        result.locale = locale;
        if (((from_bitField & 0x00000400) == 0x00000400)) {
          to_bitField |= 0x00000400;
        }
        result.carrier = carrier;
        if (((from_bitField & 0x00000800) == 0x00000800)) {
          to_bitField |= 0x00000800;
        }
        result.timezone = timezone;
        if (((from_bitField & 0x00001000) == 0x00001000)) {
          to_bitField |= 0x00001000;
        }
        result.appVersion = appVersion;
        if (((from_bitField & 0x00002000) == 0x00002000)) {
          to_bitField |= 0x00002000;
        }
        result.networkType = networkType;
        if (((from_bitField & 0x00004000) == 0x00004000)) {
          to_bitField |= 0x00004000;
        }
        result.screenResolution = screenResolution;
        if (((from_bitField & 0x00008000) == 0x00008000)) {
          to_bitField |= 0x00008000;
        }
        result.hardware = hardware;
        if (((from_bitField & 0x00010000) == 0x00010000)) {
          to_bitField |= 0x00010000;
        }
        result.bootTime = bootTime;
        // Assigned last, after all values are in place. Builder bits map one-to-one onto message
        // bits, and bit n stands for field n+1, so 0x00010000 is field 17.
        result.bitField0 = to_bitField;
        return result;
      }

      @Override
      public DeviceInfoBuilder mergeFrom(DeviceInfo other) {
        // Identity check against the shared default, which has no fields present. Merging it would
        // change nothing, so the method returns early.
        if (other == DeviceInfo.getDefaultInstance()) return this;
        // Only fields present in other overwrite the builder, and absent ones leave existing
        // builder values untouched. String fields are passed through getX, which decodes bytes
        // that may not be valid UTF-8.
        if (other.hasPlatform()) {
          setPlatform(other.getPlatform());
        }
        if (other.hasTimestamp()) {
          setTimestamp(other.getTimestamp());
        }
        if (other.hasModel()) {
          setModel(other.getModel());
        }
        if (other.hasManufacturer()) {
          setManufacturer(other.getManufacturer());
        }
        if (other.hasBrand()) {
          setBrand(other.getBrand());
        }
        if (other.hasOsVersion()) {
          setOsVersion(other.getOsVersion());
        }
        if (other.hasImei()) {
          setImei(other.getImei());
        }
        if (other.hasSerialNumber()) {
          setSerialNumber(other.getSerialNumber());
        }
        if (other.hasMacAddress()) {
          setMacAddress(other.getMacAddress());
        }
        if (other.hasLocale()) {
          setLocale(other.getLocale());
        }
        if (other.hasCarrier()) {
          setCarrier(other.getCarrier());
        }
        if (other.hasTimezone()) {
          setTimezone(other.getTimezone());
        }
        if (other.hasAppVersion()) {
          setAppVersion(other.getAppVersion());
        }
        if (other.hasNetworkType()) {
          setNetworkType(other.getNetworkType());
        }
        if (other.hasScreenResolution()) {
          setScreenResolution(other.getScreenResolution());
        }
        if (other.hasHardware()) {
          setHardware(other.getHardware());
        }
        if (other.hasBootTime()) {
          setBootTime(other.getBootTime());
        }
        return this;
      }

      @Override
      public DeviceInfoBuilder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // Repeated occurrences of a field overwrite the earlier value, so the last one in the
        // stream wins.
        while (true) {
          // tag = (field number << 3) | wire type
          int tag = input.readTag();
          switch (tag) {
            // A tag of 0 means the input is exhausted, so parsing ends here with whatever fields
            // have been read.
            case 0:
              
              return this;
            default: {
              // Unrecognised tags, including known fields sent with a different wire type, go
              // here. A false return ends parsing without error.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // Tag 8 is field 1 with varint wire type. An enum number that forNumber does not know
            // is dropped and the presence bit stays clear, so a message holding only an unknown
            // platform fails build() because platform is required.
            case 8: {
              int rawValue = input.readEnum();
              Platform value = Platform.forNumber(rawValue);
              if (value != null) {
                bitField |= 0x00000001;
                platform = value;
              }
              break;
            }
            // Tag 17 is field 2 with wire type 1, which is 2<<3 | 1. A sender using any other wire
            // type for this field ends up in the unknown-field path.
            case 17: {
              bitField |= 0x00000002;
              timestamp = input.readFixed64();
              break;
            }
            // Tag 26 is field 3, length-delimited: 3<<3 | 2. Each string case below follows the
            // same pattern, for example 58 = 7<<3 | 2. The raw bytes are stored unchecked, and
            // UTF-8 is only examined when the getter is called.
            case 26: {
              bitField |= 0x00000004;
              model = input.readBytes();
              break;
            }
            case 34: {
              bitField |= 0x00000008;
              manufacturer = input.readBytes();
              break;
            }
            case 42: {
              bitField |= 0x00000010;
              brand = input.readBytes();
              break;
            }
            case 50: {
              bitField |= 0x00000020;
              osVersion = input.readBytes();
              break;
            }
            case 58: {
              bitField |= 0x00000040;
              imei = input.readBytes();
              break;
            }
            case 66: {
              bitField |= 0x00000080;
              serialNumber = input.readBytes();
              break;
            }
            case 74: {
              bitField |= 0x00000100;
              macAddress = input.readBytes();
              break;
            }
            case 82: {
              bitField |= 0x00000200;
              locale = input.readBytes();
              break;
            }
            case 90: {
              bitField |= 0x00000400;
              carrier = input.readBytes();
              break;
            }
            case 98: {
              bitField |= 0x00000800;
              timezone = input.readBytes();
              break;
            }
            case 106: {
              bitField |= 0x00001000;
              appVersion = input.readBytes();
              break;
            }
            case 114: {
              bitField |= 0x00002000;
              networkType = input.readBytes();
              break;
            }
            case 122: {
              bitField |= 0x00004000;
              screenResolution = input.readBytes();
              break;
            }
            // Tag 130 is field 16, length-delimited: 16<<3 | 2 = 130.
            case 130: {
              bitField |= 0x00008000;
              hardware = input.readBytes();
              break;
            }
            // Tag 137 is field 17 with wire type 1, which is 17<<3 | 1 = 137. Field numbers above
            // 15 need a two-byte tag on the wire.
            case 137: {
              bitField |= 0x00010000;
              bootTime = input.readFixed64();
              break;
            }
          }
        }
      }

      /**
       * Builder presence bits, laid out exactly like the message's bitField0.
       */
      private int bitField;

      private Platform platform = Platform.ANDROID;
      public DeviceInfoBuilder setPlatform(Platform value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Setting a value marks it present even when it equals the default, so
        // setPlatform(ANDROID) is written while an untouched platform is not.
        bitField |= 0x00000001;
        platform = value;
        
        return this;
      }

      private long timestamp ;
      /**
       * Marks the field present even for 0, and a present timestamp is what isInitialized requires.
       */
      public DeviceInfoBuilder setTimestamp(long value) {
        bitField |= 0x00000002;
        timestamp = value;
        
        return this;
      }

      private Object model = "";
      /**
       * Null is rejected up front. An empty string is accepted and still marked present, so it is
       * serialized as a zero-length field.
       */
      public DeviceInfoBuilder setModel(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000004;
        model = value;
        
        return this;
      }

      private Object manufacturer = "";
      public DeviceInfoBuilder setManufacturer(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000008;
        manufacturer = value;
        
        return this;
      }

      private Object brand = "";
      public DeviceInfoBuilder setBrand(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000010;
        brand = value;
        
        return this;
      }

      private Object osVersion = "";
      public DeviceInfoBuilder setOsVersion(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000020;
        osVersion = value;
        
        return this;
      }

      private Object imei = "";
      public DeviceInfoBuilder setImei(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000040;
        imei = value;
        
        return this;
      }

      private Object serialNumber = "";
      public DeviceInfoBuilder setSerialNumber(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000080;
        serialNumber = value;
        
        return this;
      }

      private Object macAddress = "";
      public DeviceInfoBuilder setMacAddress(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000100;
        macAddress = value;
        
        return this;
      }

      private Object locale = "";
      public DeviceInfoBuilder setLocale(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000200;
        locale = value;
        
        return this;
      }

      private Object carrier = "";
      public DeviceInfoBuilder setCarrier(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000400;
        carrier = value;
        
        return this;
      }

      private Object timezone = "";
      public DeviceInfoBuilder setTimezone(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000800;
        timezone = value;
        
        return this;
      }

      private Object appVersion = "";
      public DeviceInfoBuilder setAppVersion(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00001000;
        appVersion = value;
        
        return this;
      }

      private Object networkType = "";
      public DeviceInfoBuilder setNetworkType(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00002000;
        networkType = value;
        
        return this;
      }

      private Object screenResolution = "";
      public DeviceInfoBuilder setScreenResolution(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00004000;
        screenResolution = value;
        
        return this;
      }

      private Object hardware = "";
      public DeviceInfoBuilder setHardware(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00008000;
        hardware = value;
        
        return this;
      }

      private long bootTime ;
      public DeviceInfoBuilder setBootTime(long value) {
        bitField |= 0x00010000;
        bootTime = value;
        
        return this;
      }
    }

    /**
     * Wire numbers start at 1, so 0 is never a valid platform and parses as unknown.
     */
    public enum Platform implements com.google.protobuf.Internal.EnumLite {
      ANDROID(0, 1),
      IOS(1, 2),
      PC(2, 3),
      ;

      private final int value;
      public final int getNumber() { return value; }

      /**
       * Returns null for any number outside 1 to 3. Callers must treat null as an unknown value
       * rather than defaulting it.
       */
      public static Platform forNumber(int value) {
        switch (value) {
          case 1: return ANDROID;
          case 2: return IOS;
          case 3: return PC;
          default: return null;
        }
      }

      private static com.google.protobuf.Internal.EnumLiteMap<Platform> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<Platform>() {
        @SuppressWarnings("unchecked")
        public Platform findValueByNumber(int number) {
          return Platform.forNumber(number);
        }
      };

      /**
       * The index argument is ignored. Only value is stored and used on the wire, for example IOS
       * is sent as 2, not 1.
       */
      private Platform(int index, int value) {
        this.value = value;
      }

    }

    static {
      // Runs once at class load so the shared default instance gets its field defaults. It is
      // built through the no-init constructor, which sets no fields and leaves every presence bit
      // clear.
      defaultInstance.initFields();
    }
  }

  /**
   * Message with two required enums, type and status, and six optional fields. It is immutable
   * once built, so the memoized size and readiness stay valid.
   */
  public static final class Packet extends
      com.google.protobuf.GeneratedMessageLite
     {
    private static final long serialVersionUID = 0L;

    /**
     * Only the builder's buildPartial creates populated messages, so field values are assigned by
     * it after this call.
     */
    private Packet(PacketBuilder builder) {
      super(builder);
    }
    /**
     * Leaves fields uninitialized. It is used only for the default instance, which the static
     * block fills in.
     */
    private Packet(boolean noInit) {}

    private static final Packet defaultInstance = new Packet(true);
    public static Packet getDefaultInstance() {
      return defaultInstance;
    }
    public Packet getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Wire numbers are not contiguous, since NOP and RESPONSE use 14 and 15. Adding a constant
     * needs a matching case in forNumber or it will never be parsed.
     */
    public enum PacketType implements com.google.protobuf.Internal.EnumLite {
      HELLO(0, 1),
      AGENT_INFO(1, 2),
      WIFI_OOB(2, 3),
      SENSOR_OOB(3, 4),
      NOP(4, 14),
      RESPONSE(5, 15),
      ;

      private final int value;
      public final int getNumber() { return value; }

      /**
       * Returns null for numbers outside the listed set, including the gap from 5 to 13. Callers
       * must treat null as unknown.
       */
      public static PacketType forNumber(int value) {
        switch (value) {
          case 1: return HELLO;
          case 2: return AGENT_INFO;
          case 3: return WIFI_OOB;
          case 4: return SENSOR_OOB;
          case 14: return NOP;
          case 15: return RESPONSE;
          default: return null;
        }
      }

      private static com.google.protobuf.Internal.EnumLiteMap<PacketType> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<PacketType>() {
        @SuppressWarnings("unchecked")
        public PacketType findValueByNumber(int number) {
          return PacketType.forNumber(number);
        }
      };

      /**
       * The index argument is ignored. Only value is stored and used on the wire, so NOP is sent
       * as 14 and RESPONSE as 15.
       */
      private PacketType(int index, int value) {
        this.value = value;
      }

    }

    public enum PacketStatus implements com.google.protobuf.Internal.EnumLite {
      WRITE_ACK_RETVAL_START(0, 1),
      READ_NACK_STOP(1, 2),
      ;

      private final int value;
      public final int getNumber() { return value; }

      /**
       * Returns null for anything but 1 and 2.
       */
      public static PacketStatus forNumber(int value) {
        switch (value) {
          case 1: return WRITE_ACK_RETVAL_START;
          case 2: return READ_NACK_STOP;
          default: return null;
        }
      }

      private static com.google.protobuf.Internal.EnumLiteMap<PacketStatus> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<PacketStatus>() {
        @SuppressWarnings("unchecked")
        public PacketStatus findValueByNumber(int number) {
          return PacketStatus.forNumber(number);
        }
      };

      /**
       * The index argument is ignored. Only value is stored, so READ_NACK_STOP is sent as 2.
       */
      private PacketStatus(int index, int value) {
        this.value = value;
      }

    }

    /**
     * One presence bit per field, with bit n standing for field n+1. The eight fields use the low
     * eight bits.
     */
    private int bitField0;
    private PacketType type;
    public boolean hasType() {
      return ((bitField0 & 0x00000001) == 0x00000001);
    }
    public PacketType getType() {
      return type;
    }

    private PacketStatus status;
    public boolean hasStatus() {
      return ((bitField0 & 0x00000002) == 0x00000002);
    }
    public PacketStatus getStatus() {
      return status;
    }

    private int retVal;
    public boolean hasRetVal() {
      return ((bitField0 & 0x00000004) == 0x00000004);
    }
    public int getRetVal() {
      return retVal;
    }

    private long sequence;
    public boolean hasSequence() {
      return ((bitField0 & 0x00000008) == 0x00000008);
    }
    public long getSequence() {
      return sequence;
    }

    private double ratio;
    public boolean hasRatio() {
      return ((bitField0 & 0x00000010) == 0x00000010);
    }
    public double getRatio() {
      return ratio;
    }

    private boolean enabled;
    public boolean hasEnabled() {
      return ((bitField0 & 0x00000020) == 0x00000020);
    }
    public boolean getEnabled() {
      return enabled;
    }

    // holds either a String or its UTF-8 ByteString, converted lazily
    private Object text;
    public boolean hasText() {
      return ((bitField0 & 0x00000040) == 0x00000040);
    }
    public String getText() {
      Object ref = text;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        // The decoded String is cached only when the bytes are valid UTF-8. Otherwise the raw
        // bytes stay in the field, so re-serializing gives back exactly what was read, and each
        // call decodes them again.
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          text = s;
        }
        return s;
      }
    }
    /**
     * Encodes once and keeps the ByteString, so later size and write passes skip re-encoding.
     * getText still works afterwards because it accepts either form.
     */
    private com.google.protobuf.ByteString getTextBytes() {
      Object ref = text;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        text = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    private com.google.protobuf.ByteString payload;
    public boolean hasPayload() {
      return ((bitField0 & 0x00000080) == 0x00000080);
    }
    /**
     * Returns ByteString.EMPTY when never set. Use hasPayload to tell that apart from an empty
     * payload that was sent.
     */
    public com.google.protobuf.ByteString getPayload() {
      return payload;
    }

    /**
     * Defaults for the shared default instance only. HELLO and WRITE_ACK_RETVAL_START match the
     * builder's initializers, so an unset field reads the same on both.
     */
    private void initFields() {
      type = PacketType.HELLO;
      status = PacketStatus.WRITE_ACK_RETVAL_START;
      retVal = 0;
      sequence = 0L;
      ratio = 0D;
      enabled = false;
      text = "";
      payload = com.google.protobuf.ByteString.EMPTY;
    }
    /**
     * Three states: -1 not yet computed, 0 missing a required field, 1 ready. Caching is sound
     * because a built message's presence bits never change.
     */
    private byte memoizedIsInitialized = -1;
    // type and status are required
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      // Returns the cached answer, so the checks below run at most once per message.
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasStatus()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws IOException {
      // Called first so memoizedSize is filled and text is turned into its ByteString form before
      // any bytes are written.
      getSerializedSize();
      if (((bitField0 & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, type.getNumber());
      }
      if (((bitField0 & 0x00000002) == 0x00000002)) {
        output.writeEnum(2, status.getNumber());
      }
      if (((bitField0 & 0x00000004) == 0x00000004)) {
        output.writeUInt32(3, retVal);
      }
      if (((bitField0 & 0x00000008) == 0x00000008)) {
        output.writeSInt64(4, sequence);
      }
      if (((bitField0 & 0x00000010) == 0x00000010)) {
        output.writeDouble(5, ratio);
      }
      if (((bitField0 & 0x00000020) == 0x00000020)) {
        output.writeBool(6, enabled);
      }
      if (((bitField0 & 0x00000040) == 0x00000040)) {
        output.writeBytes(7, getTextBytes());
      }
      if (((bitField0 & 0x00000080) == 0x00000080)) {
        output.writeBytes(8, payload);
      }
    }

    /**
     * -1 marks the size as not yet computed. A real size is never negative, and the lazy
     * String/ByteString swaps do not change the encoded length, so the cached value stays valid.
     */
    private int memoizedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      // Absent fields add nothing. A field that was set explicitly to its default, such as false
      // or 0, still counts because presence is tracked by bit, not by value.
      size = 0;
      if (((bitField0 & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, type.getNumber());
      }
      if (((bitField0 & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(2, status.getNumber());
      }
      if (((bitField0 & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(3, retVal);
      }
      if (((bitField0 & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeSInt64Size(4, sequence);
      }
      if (((bitField0 & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(5, ratio);
      }
      if (((bitField0 & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(6, enabled);
      }
      if (((bitField0 & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(7, getTextBytes());
      }
      if (((bitField0 & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(8, payload);
      }
      memoizedSize = size;
      return size;
    }

    @Override
    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static PacketBuilder newBuilder() { return PacketBuilder.create(); }
    public PacketBuilder newBuilderForType() { return newBuilder(); }
    public PacketBuilder toBuilder() { return newBuilder().mergeFrom(this); }
    /**
     * Mutable builder. Setters reject null and mark presence, and build() enforces the required
     * fields.
     */
    public static final class PacketBuilder extends
        com.google.protobuf.GeneratedMessageLite.Builder<Packet, PacketBuilder> {
      private PacketBuilder() {
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
      }
      private static PacketBuilder create() {
        return new PacketBuilder();
      }

      @Override
      public PacketBuilder clone() {
        // Round-trips through a message, so only fields whose presence bit is set are carried into
        // the copy. Unset fields fall back to the new builder's defaults.
        return create().mergeFrom(buildPartial());
      }

      @Override
      public Packet getDefaultInstanceForType() {
        return Packet.getDefaultInstance();
      }

      public boolean isInitialized() {
        return buildPartial().isInitialized();
      }

      public Packet build() {
        // buildPartial never fails. This check is what enforces the required fields, and a missing
        // type or status throws here.
        Packet result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public Packet buildPartial() {
        // Every value is copied whether set or not. Only to_bitField decides presence, so an unset
        // field keeps its builder default but is neither serialized nor reported by hasX.
        Packet result = new Packet(this);
        int from_bitField = bitField;
        int to_bitField = 0;
        if (((from_bitField & 0x00000001) == 0x00000001)) {
          to_bitField |= 0x00000001;
        }
        result.type = type;
        if (((from_bitField & 0x00000002) == 0x00000002)) {
          to_bitField |= 0x00000002;
        }
        result.status = status;
        if (((from_bitField & 0x00000004) == 0x00000004)) {
          to_bitField |= 0x00000004;
        }
        result.retVal = retVal;
        if (((from_bitField & 0x00000008) == 0x00000008)) {
          to_bitField |= 0x00000008;
        }
        result.sequence = sequence;
        if (((from_bitField & 0x00000010) == 0x00000010)) {
          to_bitField |= 0x00000010;
        }
        result.ratio = ratio;
        if (((from_bitField & 0x00000020) == 0x00000020)) {
          to_bitField |= 0x00000020;
        }
        result.enabled = enabled;
        if (((from_bitField & 0x00000040) == 0x00000040)) {
          to_bitField |= 0x00000040;
        }
        result.text = text;
        if (((from_bitField & 0x00000080) == 0x00000080)) {
          to_bitField |= 0x00000080;
        }
        result.payload = payload;
        // Assigned last, after all values are in place. Builder bits map one-to-one onto message
        // bits, and bit n stands for field n+1, so 0x80 is field 8.
        result.bitField0 = to_bitField;
        return result;
      }

      @Override
      public PacketBuilder mergeFrom(Packet other) {
        // Identity check against the shared default, which has no fields present. Merging it would
        // change nothing, so the method returns early.
        if (other == Packet.getDefaultInstance()) return this;
        // Only fields present in other overwrite the builder, and absent ones leave existing
        // builder values untouched.
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasStatus()) {
          setStatus(other.getStatus());
        }
        if (other.hasRetVal()) {
          setRetVal(other.getRetVal());
        }
        if (other.hasSequence()) {
          setSequence(other.getSequence());
        }
        if (other.hasRatio()) {
          setRatio(other.getRatio());
        }
        if (other.hasEnabled()) {
          setEnabled(other.getEnabled());
        }
        if (other.hasText()) {
          setText(other.getText());
        }
        // The payload ByteString is shared by reference, not re-encoded.
        if (other.hasPayload()) {
          setPayload(other.getPayload());
        }
        return this;
      }

      @Override
      public PacketBuilder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // Repeated occurrences of a field overwrite the earlier value, so the last one in the
        // stream wins.
        while (true) {
          // tag = (field number << 3) | wire type
          int tag = input.readTag();
          switch (tag) {
            // A tag of 0 means the input is exhausted, so parsing ends here with whatever fields
            // have been read.
            case 0:
              
              return this;
            default: {
              // Unrecognised tags, including known fields sent with a different wire type, go
              // here. A false return ends parsing without error.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // Tag 8 is field 1 with varint wire type. An unknown type number is dropped and the
            // presence bit stays clear, which makes build() throw because type is required.
            case 8: {
              int rawValue = input.readEnum();
              PacketType value = PacketType.forNumber(rawValue);
              if (value != null) {
                bitField |= 0x00000001;
                type = value;
              }
              break;
            }
            // Tag 16 is field 2 with varint wire type. An unknown status number is dropped the
            // same way, leaving status unset and required.
            case 16: {
              int rawValue = input.readEnum();
              PacketStatus value = PacketStatus.forNumber(rawValue);
              if (value != null) {
                bitField |= 0x00000002;
                status = value;
              }
              break;
            }
            case 24: {
              bitField |= 0x00000004;
              retVal = input.readUInt32();
              break;
            }
            case 32: {
              bitField |= 0x00000008;
              sequence = input.readSInt64();
              break;
            }
            // Tag 41 is field 5 with wire type 1: 5<<3 | 1 = 41.
            case 41: {
              bitField |= 0x00000010;
              ratio = input.readDouble();
              break;
            }
            case 48: {
              bitField |= 0x00000020;
              enabled = input.readBool();
              break;
            }
            // Tag 58 is field 7, length-delimited: 7<<3 | 2 = 58.
            case 58: {
              bitField |= 0x00000040;
              text = input.readBytes();
              break;
            }
            // Tag 66 is field 8, length-delimited: 8<<3 | 2 = 66. The payload is kept as raw bytes
            // and never decoded.
            case 66: {
              bitField |= 0x00000080;
              payload = input.readBytes();
              break;
            }
          }
        }
      }

      /**
       * Builder presence bits, laid out exactly like the message's bitField0.
       */
      private int bitField;

      private PacketType type = PacketType.HELLO;
      /**
       * Null is rejected. Setting HELLO still marks type present, which matters because type is
       * required.
       */
      public PacketBuilder setType(PacketType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000001;
        type = value;
        
        return this;
      }

      private PacketStatus status = PacketStatus.WRITE_ACK_RETVAL_START;
      /**
       * Null is rejected. Setting the first constant still marks status present, which matters
       * because status is required.
       */
      public PacketBuilder setStatus(PacketStatus value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000002;
        status = value;
        
        return this;
      }

      private int retVal ;
      /**
       * Marks the field present even for 0.
       */
      public PacketBuilder setRetVal(int value) {
        bitField |= 0x00000004;
        retVal = value;
        
        return this;
      }

      private long sequence ;
      public PacketBuilder setSequence(long value) {
        bitField |= 0x00000008;
        sequence = value;
        
        return this;
      }

      private double ratio ;
      public PacketBuilder setRatio(double value) {
        bitField |= 0x00000010;
        ratio = value;
        
        return this;
      }

      private boolean enabled ;
      public PacketBuilder setEnabled(boolean value) {
        bitField |= 0x00000020;
        enabled = value;
        
        return this;
      }

      private Object text = "";
      /**
       * Null is rejected up front. An empty string is accepted and still marked present, so it is
       * serialized as a zero-length field.
       */
      public PacketBuilder setText(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000040;
        text = value;
        
        return this;
      }

      private com.google.protobuf.ByteString payload = com.google.protobuf.ByteString.EMPTY;
      /**
       * Null is rejected. ByteString.EMPTY is allowed and marks the payload present.
       */
      public PacketBuilder setPayload(com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField |= 0x00000080;
        payload = value;
        
        return this;
      }
    }

    static {
      // Runs once at class load so the shared default instance gets its field defaults. It is
      // built through the no-init constructor, which sets no fields and leaves every presence bit
      // clear.
      defaultInstance.initFields();
    }
  }
}
