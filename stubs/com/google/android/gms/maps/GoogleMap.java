// Stand-in for the Google Maps Android API: a plain view with the markers added to it and their info windows.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no tiles: a plain ground with each marker an image (described by its title) placed around
 * the camera target as the Web Mercator projection puts it, the bottom middle of the image on its
 * point. A tap on a marker shows its info window above it, a tap on the ground hides it; the zoom
 * controls zoom in and out by one level.
 */
public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final int GROUND_COLOR = Color.rgb(233, 229, 220);
    private static final int TILE_DP = 256;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    final FrameLayout view;
    private final UiSettings uiSettings;
    private final List<ImageView> pins = new ArrayList<ImageView>();
    /**
     * A marker tap here only shows its window. The Maps API by default also moves the camera to
     * the marker.
     */
    private final View.OnClickListener pinClick = new View.OnClickListener() {
        @Override
        public void onClick(View pin) {
            showInfoWindow((ImageView) pin);
        }
    };
    private InfoWindowAdapter infoWindowAdapter;
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private ImageView shownPin;
    private View infoWindow;

    GoogleMap(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(GROUND_COLOR);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ground) {
                hideInfoWindow();
            }
        });
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                placeAll();
            }
        });
        ZoomControls zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomTo(zoom + 1);
            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomTo(zoom - 1);
            }
        });
        view.addView(zoomControls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        uiSettings = new UiSettings(zoomControls);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        ImageView pin = new ImageView(view.getContext());
        pin.setImageResource(marker.getIcon().resourceId);
        pin.setContentDescription(marker.getTitle());
        pin.setTag(marker);
        pin.setOnClickListener(pinClick);
        view.addView(pin, pins.size(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        pins.add(pin);
        place(pin);
        return marker;
    }

    public void clear() {
        hideInfoWindow();
        for (ImageView pin : pins) {
            view.removeView(pin);
        }
        pins.clear();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoomTo(update.zoom);
    }

    private void zoomTo(float newZoom) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        placeAll();
    }

    private void placeAll() {
        for (ImageView pin : pins) {
            place(pin);
        }
        if (shownPin != null) {
            placeInfoWindow();
        }
    }

    private void place(ImageView pin) {
        LatLng point = ((Marker) pin.getTag()).getPosition();
        double scale = TILE_DP * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        Drawable image = pin.getDrawable();
        pin.setTranslationX((float) ((mercatorX(point) - mercatorX(target)) * scale) + view.getWidth() / 2f
                - image.getIntrinsicWidth() / 2f);
        pin.setTranslationY((float) ((mercatorY(point) - mercatorY(target)) * scale) + view.getHeight() / 2f
                - image.getIntrinsicHeight());
    }

    private static double mercatorX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng point) {
        double latitude = Math.toRadians(point.latitude);
        return (1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2;
    }

    /**
     * A null adapter or a null window throws here. The Maps API falls back to getInfoContents and
     * then to its default window.
     */
    private void showInfoWindow(ImageView pin) {
        hideInfoWindow();
        // the app sets its adapter with its markers, and its getInfoWindow renders the whole window
        View window = infoWindowAdapter.getInfoWindow((Marker) pin.getTag());
        // an adapter may hand back the same view for every marker
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        // The window stays a live view that takes taps, unlike the Maps API, which draws it as an
        // image.
        view.addView(window, pins.size(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        shownPin = pin;
        infoWindow = window;
        placeInfoWindow();
    }

    private void placeInfoWindow() {
        infoWindow.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.AT_MOST));
        infoWindow.setTranslationX(shownPin.getTranslationX()
                + (shownPin.getDrawable().getIntrinsicWidth() - infoWindow.getMeasuredWidth()) / 2f);
        infoWindow.setTranslationY(shownPin.getTranslationY() - infoWindow.getMeasuredHeight());
    }

    private void hideInfoWindow() {
        view.removeView(infoWindow);
        shownPin = null;
        infoWindow = null;
    }
}
