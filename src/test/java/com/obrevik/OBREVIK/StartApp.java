package com.obrevik.OBREVIK;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command of README.md: starts the stand-in server, then the launcher activity on a
 * device with location permission and a last fix at the default place, prints what the first
 * search shows and, where Robolectric's native graphics run, draws the screen into
 * target/screenshot.png. It is not part of the test run (LauncherTest and MapSearchTest are).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void showFirstSearch() throws Exception {
        AppTest.server();
        AppTest.deviceAt(StubServer.DEFAULT_LAT, StubServer.DEFAULT_LNG);
        MapSearchActivity map = (MapSearchActivity) LauncherTest.startFromLauncher();
        AppTest.idleUntil(() -> !MapSearchTest.markersOf(map).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the banner slides in
        TextView banner = map.findViewById(R.id.pin_reveal_banner);
        System.out.println("Map screen: banner \"" + banner.getText() + "\", "
                + MapSearchTest.markersOf(map).size() + " pins drawn");

        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("Screenshot: needs -Drobolectric.graphicsMode=NATIVE");
            return;
        }
        View screen = map.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
