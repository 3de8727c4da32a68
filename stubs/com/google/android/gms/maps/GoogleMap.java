// Stand-in for the Google Maps Android API: a plain view with the markers added to it and their info windows.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no tiles: a plain ground with the markers placed around the camera target as the Web
 * Mercator projection puts them. A tap on a marker shows its info window above it, a tap elsewhere
 * hides it; the zoom controls zoom in and out by one level.
 */
public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final int GROUND_COLOR = Color.rgb(233, 229, 220);
    private static final int DEFAULT_PIN_COLOR = Color.rgb(219, 68, 55);
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final int TILE_DP = 256;

    final FrameLayout view;
    private final MarkerLayer markerLayer;
    private final UiSettings uiSettings;
    private final List<Marker> markers = new ArrayList<Marker>();
    private InfoWindowAdapter infoWindowAdapter;
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private Marker shownMarker;
    private View infoWindow;

    GoogleMap(Context context) {
        view = new FrameLayout(context);
        markerLayer = new MarkerLayer(context);
        view.addView(markerLayer);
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
        markers.add(marker);
        markerLayer.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        hideInfoWindow();
        markerLayer.invalidate();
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
        markerLayer.invalidate();
        if (shownMarker != null) {
            placeInfoWindow();
        }
    }

    /** Where a point lies on the view, in pixels. */
    private PointF toScreen(LatLng point) {
        double scale = TILE_DP * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        return new PointF((float) ((mercatorX(point) - mercatorX(target)) * scale) + view.getWidth() / 2f,
                (float) ((mercatorY(point) - mercatorY(target)) * scale) + view.getHeight() / 2f);
    }

    private static double mercatorX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng point) {
        double latitude = Math.toRadians(point.latitude);
        return (1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2;
    }

    private Drawable icon(Marker marker) {
        return marker.getIcon() == null ? null : view.getContext().getDrawable(marker.getIcon().resourceId);
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setText(marker.getSnippet() == null ? marker.getTitle()
                    : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        // an adapter may hand back the same view for every marker
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        view.addView(window, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        shownMarker = marker;
        infoWindow = window;
        placeInfoWindow();
    }

    private void placeInfoWindow() {
        infoWindow.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.AT_MOST));
        PointF point = toScreen(shownMarker.getPosition());
        Drawable icon = icon(shownMarker);
        float iconHeight = icon == null ? markerLayer.pinRadius * 2 : icon.getIntrinsicHeight();
        infoWindow.setTranslationX(point.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(point.y - iconHeight - infoWindow.getMeasuredHeight());
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        shownMarker = null;
        infoWindow = null;
    }

    /** Draws the ground and the markers, each with the bottom middle of its image on its point. */
    private final class MarkerLayer extends View {

        private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float pinRadius;

        MarkerLayer(Context context) {
            super(context);
            pinPaint.setColor(DEFAULT_PIN_COLOR);
            pinRadius = 8 * context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(GROUND_COLOR);
            for (Marker marker : markers) {
                PointF point = toScreen(marker.getPosition());
                Drawable icon = icon(marker);
                if (icon == null) {
                    canvas.drawCircle(point.x, point.y - pinRadius, pinRadius, pinPaint);
                } else {
                    int halfWidth = icon.getIntrinsicWidth() / 2;
                    icon.setBounds((int) point.x - halfWidth, (int) point.y - icon.getIntrinsicHeight(),
                            (int) point.x + halfWidth, (int) point.y);
                    icon.draw(canvas);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                Marker tapped = markerAt(event.getX(), event.getY());
                if (tapped == null) {
                    hideInfoWindow();
                } else {
                    showInfoWindow(tapped);
                }
            }
            return true;
        }

        /** The topmost marker whose image holds the point, or null. */
        private Marker markerAt(float x, float y) {
            for (int i = markers.size() - 1; i >= 0; i--) {
                PointF point = toScreen(markers.get(i).getPosition());
                Drawable icon = icon(markers.get(i));
                float halfWidth = icon == null ? pinRadius : icon.getIntrinsicWidth() / 2f;
                float height = icon == null ? pinRadius * 2 : icon.getIntrinsicHeight();
                if (Math.abs(x - point.x) <= halfWidth && y <= point.y && y >= point.y - height) {
                    return markers.get(i);
                }
            }
            return null;
        }
    }
}
