package com.norlavik.util;

/**
 * MAC address formatter. accepts long bssid.
 * returns formatted string
 */
public class MacAddressFormatter {

    /**
     * @param bssidAsLong should be <256**6 (2most significant bytes are 0)
     * @return formatted mac string
     */
    public static String format(long bssidAsLong) {
        // Rejects any value with bits above the low 48. Negative longs always fail because the
        // sign bit is set.
        if ((bssidAsLong & 0xFFFF_0000_0000_0000L) != 0L) {
            throw new IllegalArgumentException("bssidAsLong (2most significant bytes have to be zero) " + bssidAsLong);
        }
        final StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Octets come out most significant first: i=0 shifts by 40, i=5 by 0. For example,
            // 0x0A1B2C3D4E5FL gives "0a:1b:2c:3d:4e:5f" in lowercase.
            long octet = (bssidAsLong >>> (8 * ((6 - i) - 1))) & 0xFF;
            if (octet < 0x10) {
                mac.append('0');
            }
            mac.append(Long.toHexString(octet));

            if (i != 5) {
                mac.append(':');
            }
        }
        return mac.toString();
    }
}
