// Stand-in for Google Maps' Projection (Play services is not available here): a snapshot of the
// camera and view size that converts between pixels and LatLng. Web-Mercator scale
// (360 / (256 * 2^zoom) degrees per dp) used for both axes, i.e. equirectangular.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final LatLng target;
    private final int widthPx;
    private final int heightPx;
    private final double degreesPerPx;

    Projection(LatLng target, float zoom, int widthPx, int heightPx, float density) {
        this.target = target;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.degreesPerPx = 360.0 / (256.0 * Math.pow(2.0, zoom)) / (density > 0 ? density : 1f);
    }

    public VisibleRegion getVisibleRegion() {
        double lngSpan = widthPx * degreesPerPx;
        double latSpan = heightPx * degreesPerPx;
        double west;
        double east;
        if (lngSpan >= 360.0) {
            west = -180.0;
            east = Math.nextDown(180.0); // 180 itself would wrap to -180
        } else {
            west = target.longitude - lngSpan / 2.0;
            east = target.longitude + lngSpan / 2.0;
        }
        LatLng southwest = new LatLng(target.latitude - latSpan / 2.0, west);
        LatLng northeast = new LatLng(target.latitude + latSpan / 2.0, east);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** Pixel (relative to the map view) where the point appears. */
    Point toScreenLocation(LatLng point) {
        double dLng = point.longitude - target.longitude;
        dLng = ((dLng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0; // shortest way round
        double dLat = point.latitude - target.latitude;
        int x = (int) Math.round(widthPx / 2.0 + dLng / degreesPerPx);
        int y = (int) Math.round(heightPx / 2.0 - dLat / degreesPerPx);
        return new Point(x, y);
    }

    /** The point under a pixel of the map view. */
    LatLng fromScreenLocation(float x, float y) {
        double lng = target.longitude + (x - widthPx / 2.0) * degreesPerPx;
        double lat = target.latitude - (y - heightPx / 2.0) * degreesPerPx;
        return new LatLng(lat, lng);
    }
}
