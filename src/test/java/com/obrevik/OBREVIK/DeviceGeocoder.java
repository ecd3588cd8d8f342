package com.obrevik.OBREVIK;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's Geocoder, knowing one place by its exact name. Robolectric's ShadowGeocoder only
 * answers the listener form, per instance; the app calls getFromLocationName(name, 1), which
 * otherwise waits 15 s and fails.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    static Address known;

    /** Makes the named place, at the given coordinates, the one the device knows. */
    static void knows(String name, double lat, double lng) {
        known = new Address(Locale.US);
        known.setFeatureName(name);
        known.setLatitude(lat);
        known.setLongitude(lng);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<>();
        if (known != null && name.equals(known.getFeatureName())) {
            found.add(known);
        }
        return found;
    }
}
