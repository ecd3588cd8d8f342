// Stand-in for Google Maps' StreetViewPanoramaFragment (Play services is not available here): a
// framework Fragment whose view is a TextView showing the panorama's position as "lat, lng".
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView label = new TextView(inflater.getContext());
        label.setGravity(Gravity.CENTER);
        panorama.setLabel(label);
        return label;
    }

    @Override
    public void onDestroyView() {
        panorama.setLabel(null);
        super.onDestroyView();
    }

    /** Delivers the panorama when the main looper next runs. */
    public void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
        handler.post(() -> callback.onStreetViewPanoramaReady(panorama));
    }

    /** The panorama (same instance getStreetViewPanoramaAsync delivers). */
    public StreetViewPanorama getStreetViewPanorama() {
        return panorama;
    }
}
