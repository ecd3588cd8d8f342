// Stand-in for Google Maps' StreetViewPanorama (Play services is not available here): no
// imagery; it remembers its position and writes it as "lat, lng" into the fragment's TextView.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public final class StreetViewPanorama {
    private LatLng position;
    private TextView label;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        this.position = position;
        showPosition();
    }

    /** Where the panorama stands, or null before setPosition. */
    public StreetViewPanoramaLocation getLocation() {
        return position == null ? null : new StreetViewPanoramaLocation(position);
    }

    void setLabel(TextView label) {
        this.label = label;
        showPosition();
    }

    private void showPosition() {
        if (label != null) {
            label.setText(position == null ? "" : position.latitude + ", " + position.longitude);
        }
    }
}
