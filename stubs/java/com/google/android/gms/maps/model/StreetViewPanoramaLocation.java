// Stand-in for Google Maps' StreetViewPanoramaLocation (Play services is not available here):
// where a StreetViewPanorama stands.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLocation {
    public final LatLng position;

    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "StreetViewPanoramaLocation{position=" + position + "}";
    }
}
