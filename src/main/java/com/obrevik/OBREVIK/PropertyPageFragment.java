/*
 * Inflates the property page layout and exposes its scroll view to the hosting activity. It
 * forwards each lifecycle event to the embedded MapView, which has to receive these calls from its
 * host.
 */
package com.obrevik.OBREVIK;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;

public class PropertyPageFragment extends Fragment {
    private LockableScrollView scrollView;

    private MapView mapView;

    public LockableScrollView getScrollView() {
        return scrollView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.property_page, container, false);

        // Stays null until onCreateView runs, so getScrollView returns null before then.
        scrollView = (LockableScrollView) rootView.findViewById(R.id.sv_property_page_scroll);

        // The pager replaces the single image only under PropertyPageActivity.
        if (getActivity() instanceof PropertyPageActivity) {
            // hide the single slideshow image and show the pager instead
            rootView.findViewById(R.id.iv_property_page_slideshow).setVisibility(View.GONE);
            rootView.findViewById(R.id.pager_holder).setVisibility(View.VISIBLE);
        }

        mapView = (MapView) rootView.findViewById(R.id.mv_property_page_location_map);
        // The map gets the saved state here and saves into outState in onSaveInstanceState.
        mapView.onCreate(savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover callbacks that arrive when onCreateView never ran.
        if (mapView != null) mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

}
