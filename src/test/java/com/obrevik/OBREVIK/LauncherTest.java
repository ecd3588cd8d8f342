/*
 * Starts the app through its launcher entry and checks the map screen's first state.
 * startFromLauncher resolves the package's MAIN/LAUNCHER activity from the manifest, builds it
 * with that same intent and runs the main looper's queued work; MapScreenPartsTest and
 * MapSearchTest use it as their way in.
 */
package com.obrevik.OBREVIK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.MapFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app the way the launcher does and checks the map screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Resolves the manifest's MAIN/LAUNCHER activity and starts it with that intent. */
    static Activity startFromLauncher() throws ClassNotFoundException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one launcher activity must match, so a second entry or none fails here before
        // anything starts.
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        // Makes the intent explicit, so the started activity receives the intent the launcher
        // would send.
        launch.setClassName(pkg, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Runs work the activity posted to the main looper during setup, so callers see its state
        // after those tasks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherOpensTheMapScreen() throws Exception {
        Activity activity = startFromLauncher();

        assertEquals(MapSearchActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.my_toolbar));
        // The cast fails the test if the launched activity is not an AppCompatActivity.
        assertNotNull(((AppCompatActivity) activity).getSupportActionBar());
        assertNotNull((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // The result panel starts hidden, before any pin has been clicked.
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());
    }
}
