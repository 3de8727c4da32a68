/*
 * Holds one wifi observation: fixed timestamp, bssid and strength plus mutable source, ssid,
 * channel and beacon interval. Packets order by timestamp and then by bssid, which WifiPool's
 * sorted set and its time-range lookups depend on. toProto turns a packet into a PacketProto,
 * leaving out channel and beacon interval when they are 0 and ssid when it is null.
 */
package com.norlavik.wifi;

import com.google.protobuf.MessageLite;
import com.norlavik.observer.Packetizable;
import com.norlavik.util.MacAddressFormatter;

import java.io.Serializable;

public class WifiPacket implements Packetizable<WifiPacket>, Serializable {

  private static final long serialVersionUID = -5824315004569887214L;

  public final int strength;

  /**
   * 0 means unknown; toProto leaves the field out, but equals still compares it.
   */
  public int channel = 0;

  public final long timestamp;

  public String source;

  public final long bssid;

  public String ssid;

  public int beaconInterval = 0;

  public WifiPacket(final String source, final long timestamp, final long bssid, final int strength) {
    this.source = source;
    this.timestamp = timestamp;
    this.bssid = bssid;
    this.strength = strength;
  }

  public WifiPacket(final String source, final long timestamp, final long bssid, final int strength, final int beaconInterval) {
    this.source = source;
    this.timestamp = timestamp;
    this.bssid = bssid;
    this.strength = strength;
    this.beaconInterval = beaconInterval;
  }

  public int compareByTime(final WifiPacket other) {
    // The sign of the difference gives -1, 0 or 1; for example, timestamps 1000 and 1005 give -1.
    int comp = Long.signum(this.timestamp - other.timestamp);
    if (comp == 0) {
      // AND then ties to BSSID to achieve a uniq comparison
      comp = Long.signum(this.bssid - other.bssid);
    }
    return comp;
  }

  @Override
  public MessageLite toPacket() {
    return toProto();
  }

  public void setChannel(final int ch) {
    this.channel = ch;
  }

  public void setSsid(final String ssid) {
    this.ssid = ssid;
  }

  public PacketProtos.PacketProto toProto() {
    final PacketProtos.PacketProto.Builder builder = PacketProtos.PacketProto.newBuilder();

    // setSource throws NullPointerException when source is null, so only packets with a source can
    // be converted.
    builder.setSource(this.source);
    if (this.beaconInterval != 0) {
      builder.setBeaconInterval(this.beaconInterval);
    }
    builder.setBssid(this.bssid);

    if (this.channel != 0) {
      builder.setChannel(this.channel);
    }
    if (this.ssid != null) {
      builder.setSsid(this.ssid);
    }
    builder.setStrength(this.strength);
    builder.setTimestamp(this.timestamp);

    // Required fields timestamp, bssid and strength are always set above, so the required-field
    // check passes.
    return builder.build();
  }

  @Override
  public int compareTo(final WifiPacket arg1) {
    // Ignores channel while equals checks it: packets with equal time and bssid compare as 0
    // whatever their channel, and a TreeSet keeps only the first.
    return compareByTime(arg1);
  }

  @Override
  public boolean equals(final Object obj) {
    boolean result = true;
    if (this == obj) {
      result = true;
    } else if (obj == null) {
      result = false;
    } else if (getClass() != obj.getClass()) {
      result = false;
    } else {
      final WifiPacket other = (WifiPacket) obj;

      // Compares bssid, channel and timestamp only, the same three fields hashCode mixes; source,
      // ssid and strength don't affect equality.
      if (bssid != other.bssid) {
        result = false;
      } else if (channel != other.channel) {
        result = false;
      } else if (timestamp != other.timestamp) {
        result = false;
      }
    }
    return result;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Folds each long's high and low 32 bits together with XOR before mixing with 31.
    result = prime * result + (int) (bssid ^ (bssid >>> 32));
    result = prime * result + channel;
    result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("WifiPacket [source=").append(source);
    builder.append(", timestamp=").append(timestamp);
    builder.append(", bssid=").append(MacAddressFormatter.format(bssid));
    // A null ssid prints as <EMPTY>, and the bssid goes through MacAddressFormatter rather than
    // printing as a number.
    builder.append(", ssid=").append(ssid == null ? "<EMPTY>" : ssid);
    builder.append(", strength=").append(strength);
    builder.append(", channel=").append(channel);
    builder.append(", beaconInterval=").append(beaconInterval);
    builder.append("]");
    return builder.toString();
  }
}
