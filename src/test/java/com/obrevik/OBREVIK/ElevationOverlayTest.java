/*
 * Checks the elevation overlay's alpha curve and its blending, once with values read from a theme
 * and once with values passed to the constructor. The first test ties the theme attributes to a
 * worked color result, and the second pins the edges: zero elevation, a zero final argument, a
 * huge elevation, a disabled overlay and colors that are not the surface color.
 */
package com.obrevik.OBREVIK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elevation.ElevationOverlay;

@RunWith(RobolectricTestRunner.class)
public class ElevationOverlayTest {

    @Test
    public void themeWithTheAttributesTintsItsSurface() {
        // ElevationOverlayTheme supplies the attributes that enable the overlay; the application's
        // plain theme does not.
        ElevationOverlay overlay = new ElevationOverlay(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ElevationOverlayTheme));

        assertTrue(overlay.isEnabled());
        // 4 px at mdpi is 4 dp: (4.5 ln 5 + 2) / 100 = 0.0924, so white at alpha 24 over #121212
        // gives #282828, then the accent #F28C28 at alpha 5 gives #2B2928.
        assertEquals(0.0924f, overlay.calculateOverlayAlpha(4), 1e-4);
        assertEquals(0xFF2B2928, overlay.applyOverlay(0xFF121212, 4));
        // The accent itself is not the surface color, so it comes back unchanged.
        assertEquals(0xFFF28C28, overlay.applyOverlay(0xFFF28C28, 4));
        assertFalse("the app's theme sets none", new ElevationOverlay(RuntimeEnvironment.getApplication()).isEnabled());
    }

    @Test
    public void alphaBoundsAndWhatPassesThrough() {
        ElevationOverlay overlay = new ElevationOverlay(true, Color.WHITE, Color.TRANSPARENT, Color.BLACK, 2f);

        // Elevation 0 gives alpha 0.
        assertEquals(0f, overlay.calculateOverlayAlpha(0), 0f);
        // A zero final argument also gives alpha 0, even at elevation 8.
        assertEquals(0f, new ElevationOverlay(true, Color.WHITE, Color.RED, Color.BLACK, 0f).calculateOverlayAlpha(8), 0f);
        // A huge elevation is held at alpha 1 instead of going past it.
        assertEquals(1f, overlay.calculateOverlayAlpha(1e12f), 0f);
        // The surface keeps its own alpha; a transparent tint adds nothing (white at 24 over black).
        assertEquals(0x80181818, overlay.applyOverlay(0x80000000, 8));
        assertEquals(Color.BLACK, overlay.applyOverlay(Color.BLACK, 0));
        // Only the surface color given to the constructor, black here, is expected to be tinted;
        // blue comes back as it was.
        assertEquals(Color.BLUE, overlay.applyOverlay(Color.BLUE, 8));
        // A disabled overlay leaves even the surface color alone.
        assertEquals(Color.BLACK, new ElevationOverlay(false, Color.WHITE, Color.RED, Color.BLACK, 2f).applyOverlay(Color.BLACK, 8));
    }
}
