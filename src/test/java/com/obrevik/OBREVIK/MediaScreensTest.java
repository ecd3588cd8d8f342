/*
 * Starts the street view and video activities directly, with the extras the app sends them or with
 * no intent at all, and reads back what their fragments show. start builds each activity through
 * setup and then settles; panoramaOf joins the panorama's position with the text shown by the
 * street view fragment's view.
 */
package com.obrevik.OBREVIK;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Street view and video screens, started with the extras the app sends them. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    private static <T extends Activity> T start(Class<T> type, Intent extras) {
        // A null intent is passed straight to buildActivity, which is how the cases without extras
        // run.
        T activity = Robolectric.buildActivity(type, extras).setup().get();
        AppTest.settle();
        return activity;
    }

    private static String panoramaOf(Activity activity) {
        StreetViewPanoramaFragment fragment = (StreetViewPanoramaFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_street_view);
        return fragment.getStreetViewPanorama().getLocation().position + " " + ((TextView) fragment.getView()).getText();
    }

    @Test
    public void streetViewShowsTheGivenPlaceElseTheDefault() {
        // With lat and lng extras the panorama shows that place; with no intent it shows the
        // default 64.75475, -147.3421, the same place the map's first search uses.
        assertEquals("lat/lng: (61.2181,-149.9003) 61.2181, -149.9003", panoramaOf(start(StreetViewActivity.class, new Intent()
                .putExtra("street view activity lat to show", 61.2181).putExtra("street view activity lng to show", -149.9003))));
        assertEquals("lat/lng: (64.75475,-147.3421) 64.75475, -147.3421", panoramaOf(start(StreetViewActivity.class, null)));
    }

    private static YouTubePlayerFragment playerOf(Activity activity) {
        return (YouTubePlayerFragment) activity.getFragmentManager().findFragmentById(R.id.youtube_fragment);
    }

    @Test
    public void videoCuesTheGivenId() {
        Activity activity = start(YouTubeVideoActivity.class, new Intent().putExtra("you tube activity video id", "dQw4w9WgXcQ"));

        assertEquals("Cued video: dQw4w9WgXcQ", ((TextView) playerOf(activity).getView()).getText().toString());
        // A successful cue must raise no toast.
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void videoWithoutIdOrPlayerShowsTheErrorToast() {
        YouTubeVideoActivity activity = start(YouTubeVideoActivity.class, null);
        // Without an id nothing is cued and the error toast appears.
        assertEquals(null, playerOf(activity).getPlayer().getCuedVideoId());
        assertEquals("Unable to load video", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The player service answers a failed initialisation through the listener it was given.
        playerOf(activity).initialize("", activity);
        AppTest.settle();
        assertEquals("Unable to load video", ShadowToast.getTextOfLatestToast());
        List<String> logged = FirebaseCrashlytics.getLogLines();
        assertEquals("action: YouTube Error - Initialization Failed label: not fatal", logged.get(logged.size() - 1));
    }
}
