// Stand-in for the Google Maps Android API: the map's own controls.
package com.google.android.gms.maps;

import android.view.View;

public final class UiSettings {

    private final View zoomControls;

    UiSettings(View zoomControls) {
        this.zoomControls = zoomControls;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
