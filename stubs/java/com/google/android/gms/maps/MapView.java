// Stand-in for Google Maps' MapView (Play services is not available here): a FrameLayout that
// is the map's surface. It holds the marker views of its GoogleMap and turns a click on itself
// (performClick, or a tap) into onMapClick. Lifecycle methods are accepted and do nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Where the last touch happened, so the click that follows knows the spot; NaN = unknown.
    private float tapX = Float.NaN;
    private float tapY = Float.NaN;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new GoogleMap(this);
        setClickable(true);
    }

    /** Delivers the map when the main looper next runs. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    /** This view's map (always present; getMapAsync is the usual way to get it). */
    public GoogleMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.layoutMarkers();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            tapX = event.getX();
            tapY = event.getY();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            tapX = Float.NaN;
            tapY = Float.NaN;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        float x = tapX;
        float y = tapY;
        tapX = Float.NaN;
        tapY = Float.NaN;
        map.onMapViewClicked(x, y);
        return true;
    }
}
