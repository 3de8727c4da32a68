// Stand-in for the Google Maps Android API: the options a map fragment starts with.
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    /** The stand-in map is a plain view, drawn in its window's order: it has no surface to raise. */
    public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
        return this;
    }
}
