package com.obrevik.OBREVIK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {

    static GoogleMap mapOf(MapSearchActivity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static List<Marker> markersOf(MapSearchActivity activity) {
        View mapView = activity.findViewById(R.id.map);
        List<Marker> markers = new ArrayList<>();
        android.view.ViewGroup group = (android.view.ViewGroup) mapView;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getTag() instanceof Marker) {
                markers.add((Marker) group.getChildAt(i).getTag());
            }
        }
        return markers;
    }

    @Test
    public void firstSearchDrawsPinsAroundTheLastFix() throws Exception {
        StubServer server = AppTest.server();
        AppTest.deviceAt(StubServer.DEFAULT_LAT, StubServer.DEFAULT_LNG);
        MapSearchActivity activity = (MapSearchActivity) LauncherTest.startFromLauncher();
        TextView banner = activity.findViewById(R.id.pin_reveal_banner);
        AppTest.idleUntil(() -> !markersOf(activity).isEmpty());

        assertEquals(StubServer.DEFAULT_LAT, mapOf(activity).getCameraPosition().target.latitude, 1e-6);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("get_property_results.json?lat=64.75475&lng=-147.3421&radius=0.4")));
        assertEquals(100, markersOf(activity).size());
        assertTrue(banner.getText().toString(), banner.getText().toString().matches("100 of \\d+ results shown. Zoom to see more"));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
