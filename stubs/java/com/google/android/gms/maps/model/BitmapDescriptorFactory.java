// Stand-in for Google Maps' BitmapDescriptorFactory (Play services is not available here):
// makes marker icons from drawable resource ids.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
