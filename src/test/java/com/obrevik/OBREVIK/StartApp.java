package com.obrevik.OBREVIK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.MapFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command of README.md: starts the stand-in server, then the launcher activity on a
 * device with location permission and a last fix at the default place, checks the map screen,
 * prints what the first search shows and draws the screen into target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void launcherOpensTheMapScreenAndShowsTheFirstSearch() throws Exception {
        // Native graphics put this class in a Robolectric sandbox of its own, with its own copy of
        // AppTest: a stand-in started by an earlier class in the other sandbox keeps the port and
        // answers the same, and the one started here is stopped again for the classes after it.
        StubServer started = null;
        try {
            started = StubServer.start(StubServer.DEFAULT_PORT);
        } catch (UncheckedIOException portTaken) {
            // the earlier class's stand-in answers
        }
        try {
            showFirstSearch();
        } finally {
            if (started != null) {
                started.stop();
            }
        }
    }

    private static void showFirstSearch() throws Exception {
        AppTest.deviceAt(StubServer.DEFAULT_LAT, StubServer.DEFAULT_LNG);
        Activity activity = LauncherTest.startFromLauncher();

        assertEquals(MapSearchActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.my_toolbar));
        assertNotNull(((AppCompatActivity) activity).getSupportActionBar());
        assertNotNull((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());

        MapSearchActivity map = (MapSearchActivity) activity;
        AppTest.idleUntil(() -> !MapSearchTest.markersOf(map).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the banner slides in
        TextView banner = activity.findViewById(R.id.pin_reveal_banner);
        System.out.println("Map screen: banner \"" + banner.getText() + "\", "
                + MapSearchTest.markersOf(map).size() + " pins drawn");

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
