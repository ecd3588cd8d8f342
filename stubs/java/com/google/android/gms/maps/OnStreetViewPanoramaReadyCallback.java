// Stand-in for Google Maps' OnStreetViewPanoramaReadyCallback (Play services is not available
// here).
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
