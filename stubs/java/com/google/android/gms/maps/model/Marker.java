// Stand-in for Google Maps' Marker (Play services is not available here): a pin made by
// GoogleMap.addMarker. Its ImageView (tagged with this Marker) lives inside the map's view.
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public final class Marker {
    /** Shown when a marker has no icon of its own. */
    private static final int FALLBACK_ICON = android.R.drawable.ic_dialog_map;

    private final LatLng position;
    private final ImageView view;
    private BitmapDescriptor icon;

    /** Used by GoogleMap.addMarker; apps get markers from there. */
    public Marker(LatLng position, BitmapDescriptor icon, ImageView view) {
        this.position = position;
        this.view = view;
        view.setTag(this);
        setIcon(icon);
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        int res = icon != null && icon.getResourceId() != 0 ? icon.getResourceId() : FALLBACK_ICON;
        view.setImageResource(res);
    }
}
