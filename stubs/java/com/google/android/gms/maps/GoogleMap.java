// Stand-in for Google Maps' GoogleMap (Play services is not available here): a plain working
// map without tiles. It keeps a camera (target + zoom), shows markers as clickable ImageViews
// inside its MapView and reports clicks and camera changes on the main thread.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** A marker together with its view and anchor. */
    private static final class Pin {
        final Marker marker;
        final ImageView view;
        final float anchorU;
        final float anchorV;

        Pin(Marker marker, ImageView view, float anchorU, float anchorV) {
            this.marker = marker;
            this.view = view;
            this.anchorU = anchorU;
            this.anchorV = anchorV;
        }
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Pin> pins = new ArrayList<>();

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f);
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;

    // The animateCamera still waiting to run, so a newer camera move can cancel it.
    private Runnable pendingAnimation;
    private CancelableCallback pendingCallback;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only ACCESS_FINE_LOCATION is checked here, whereas Google Maps accepts either the coarse
        // or the fine location permission; this stub also just keeps the flag and draws no
        // location dot.
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires ACCESS_FINE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves at once; the camera listener hears about it when the main looper next runs. */
    public void moveCamera(CameraUpdate update) {
        cancelPendingAnimation();
        apply(update);
        final CameraPosition moved = camera;
        handler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(moved);
            }
        });
    }

    /**
     * No real animation: the move is posted, then the camera listener and callback.onFinish run.
     * A later moveCamera/animateCamera before it runs cancels it (callback.onCancel).
     */
    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // durationMs is ignored in this stub, while Google Maps animates the camera over that many
        // milliseconds.
        cancelPendingAnimation();
        Runnable animation = new Runnable() {
            @Override
            public void run() {
                if (pendingAnimation != this) {
                    return;
                }
                pendingAnimation = null;
                pendingCallback = null;
                apply(update);
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        pendingAnimation = animation;
        pendingCallback = callback;
        handler.post(animation);
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("MarkerOptions needs a position");
        }
        ImageView markerView = new ImageView(view.getContext());
        final Marker marker = new Marker(options.getPosition(), options.getIcon(), markerView);
        markerView.setOnClickListener(v -> {
            if (markerClickListener != null) {
                // The listener's boolean result is discarded here; in Google Maps a false return
                // also lets the default behaviour run, centring the camera on the marker and
                // opening its info window.
                markerClickListener.onMarkerClick(marker);
            }
        });
        pins.add(new Pin(marker, markerView, options.getAnchorU(), options.getAnchorV()));
        view.addView(markerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        for (Pin pin : pins) {
            view.removeView(pin.view);
        }
        pins.clear();
    }

    public Projection getProjection() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return new Projection(camera.target, camera.zoom, width, height, metrics.density);
    }

    // ---- used by MapView ----

    /** Places each marker view so that its anchor sits on the marker's position. */
    void layoutMarkers() {
        Projection projection = getProjection();
        for (Pin pin : pins) {
            Point p = projection.toScreenLocation(pin.marker.getPosition());
            int w = pin.view.getMeasuredWidth();
            int h = pin.view.getMeasuredHeight();
            int left = p.x - Math.round(pin.anchorU * w);
            int top = p.y - Math.round(pin.anchorV * h);
            pin.view.layout(left, top, left + w, top + h);
        }
    }

    /** A click on the map background at (x, y), or at the centre when x is NaN. */
    void onMapViewClicked(float x, float y) {
        if (mapClickListener == null) {
            return;
        }
        LatLng point = Float.isNaN(x) ? camera.target : getProjection().fromScreenLocation(x, y);
        mapClickListener.onMapClick(point);
    }

    // ---- internals ----

    private void apply(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        // The zoom is kept as given, with no clamping to the map's minimum and maximum zoom levels
        // as Google Maps does.
        float zoom = update.zoom != null ? update.zoom : camera.zoom;
        camera = new CameraPosition(target, zoom);
        view.requestLayout(); // re-positions the marker views
    }

    private void cancelPendingAnimation() {
        if (pendingAnimation == null) {
            return;
        }
        handler.removeCallbacks(pendingAnimation);
        CancelableCallback callback = pendingCallback;
        pendingAnimation = null;
        pendingCallback = null;
        if (callback != null) {
            callback.onCancel();
        }
    }
}
