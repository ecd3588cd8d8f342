/*
 * Shows a Street View panorama at a coordinate taken from intent extras, or at DefaultLocation
 * when no extras are given. onCreate sets both coordinates before asking for the panorama. The
 * ready callback then moves the panorama there.
 */
package com.obrevik.OBREVIK;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import app.ui.AnalyticsWrapper;
import base.BaseActivity;
import location.DefaultLocation;

public class StreetViewActivity extends BaseActivity implements OnStreetViewPanoramaReadyCallback {

    /**
     * Boxed, so the LatLng constructor unboxes them; both are set in onCreate before the async
     * request.
     */
    private Double latitude;
    private Double longitude;

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        // Move the panorama to the requested location
        panorama.setPosition(new LatLng(latitude, longitude));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AnalyticsWrapper.trackScreen("Street View");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_street_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.street_view_filters_toolbar);
        setActionBarToolbar(toolbar);
        getActionBarHelper().setHomeAsUpEnabled(true);



        latitude = DefaultLocation.LAT; // Default lat and lon
        longitude = DefaultLocation.LNG;

        Bundle extras = getIntent().getExtras();
        // If we have extras, then override the default lat/lon
        String extraNotation = "street view activity ";
        if (extras != null) {
            // A bundle without a key falls back to the default for that coordinate only.
            latitude = extras.getDouble(extraNotation + "lat to show", DefaultLocation.LAT);
            longitude = extras.getDouble(extraNotation + "lng to show", DefaultLocation.LNG);
        }

        StreetViewPanoramaFragment streetViewPanoramaFragment =
            (StreetViewPanoramaFragment) getFragmentManager()
            .findFragmentById(R.id.fragment_street_view);
            // Passing this activity sends the ready panorama to onStreetViewPanoramaReady.
            streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home/up, goes back.
        onBackPressed();
        return true;
    }
}
