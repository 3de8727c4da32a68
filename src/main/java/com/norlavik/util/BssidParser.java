/*
 * Packs a colon-separated hex MAC string big-endian into a long, so "00:00:00:00:01:02" gives 258.
 * It needs at least six parts.
 */
package com.norlavik.util;

public final class BssidParser {

    public static long parse(final String bssidAsString) {
        long bssidAsLong = 0L;
        String[] bssidAsStringSplit = bssidAsString.split(":");
        for (int i = 0; i < 6; i++) {
            long octet = Long.parseLong(bssidAsStringSplit[i], 16);
            bssidAsLong += (octet << ((6 - i - 1) * 8));
        }
        return bssidAsLong;
    }
}
