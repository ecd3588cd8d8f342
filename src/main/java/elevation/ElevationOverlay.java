package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;
import com.obrevik.OBREVIK.R;

/**
 * Helper class to calculate the color of surfaces with an elevation overlay.
 */
public class ElevationOverlay {

    private static final int TINT_ALPHA = 5;

    private final boolean enabled;

    /** Blended over the surface color according to the elevation. */
    private final int overlayColor;
    /** Blended over the result with a fixed low alpha. */
    private final int tintColor;
    private final int surfaceColor;

    /**
     * Pixels per dp. calculateOverlayAlpha divides by it, so a zero or negative value disables the
     * overlay.
     */
    private final float density;

    public ElevationOverlay(Context context) {
        this(
            MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
            MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
            MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
            MaterialColors.getColor(context, R.attr.colorSurface, 0),
            context.getResources().getDisplayMetrics().density);
    }

    public ElevationOverlay(
        boolean enabled,
        int overlayColor,
        int tintColor,
        int surfaceColor,
        float density) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.tintColor = tintColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }

    /**
     * Determines whether the color represents a surface.
     *
     * @return Whether the color, made opaque, is the surface color.
     */
    private boolean isSurfaceColor(int sColor) {
        return ColorUtils.setAlphaComponent(sColor, 255) == surfaceColor;
    }

    /**
     * Calculate the overlay alpha value to be used to draw on top of the given surface with the
     * specified elevation (in pixels).
     *
     * @param elevation The elevation in pixels.
     * @return the overlay alpha value to be used to draw over that surface, at most 1.
     */
    public float calculateOverlayAlpha(float elevation) {
        // Both guards keep the division and log1p in range. A flat surface or unset density gets
        // alpha 0, and therefore no tint either.
        if (density <= 0 || elevation <= 0) {
            return 0;
        }
        float elevationDp = elevation / density;
        // Example: 8 px at density 2 is 4 dp, and 4.5 * ln(5) + 2 ≈ 9.24, giving alpha ≈ 0.092.
        // Any positive elevation yields at least 0.02.
        float value = 4.5f * (float) Math.log1p(elevationDp) + 2.f;
        return Math.min(value / 100f, 1f);
    }

    /**
     * Apply the overlay color and the tint color on top of the given color using the specified
     * elevation (in pixels).
     *
     * @param sColor The color on the surface.
     * @param elevation The elevation in pixels.
     * @return the resulting surface color with the overlay applied and the input alpha kept.
     */
    public int blendOverlay(int sColor, float elevation) {
        float alpha = calculateOverlayAlpha(elevation);
        // Read before sColor is reassigned below, so the caller's alpha can be restored at the
        // end.
        int alpha255 = Color.alpha(sColor);
        sColor = ColorUtils.setAlphaComponent(sColor, 255);

        int result = MaterialColors.layer(sColor, overlayColor, alpha);

        // Skipped at alpha 0, so zero elevation adds no tint. A transparent tint is skipped as
        // well.
        if (alpha > 0 && tintColor != Color.TRANSPARENT) {
            result = MaterialColors.layer(result, ColorUtils.setAlphaComponent(tintColor, TINT_ALPHA));
        }
        return ColorUtils.setAlphaComponent(result, alpha255);
    }

    /**
     * If elevation overlays are enabled and the color is the surface color then returns the
     * result of {@link #blendOverlay(int, float)}. Otherwise, it will just return the input color.
     *
     * @param sColor The color on the surface.
     * @param elevation The elevation in pixels.
     * @return the resulting surface color with any applied overlay.
     */
    public int applyOverlay(int sColor, float elevation) {
        // Colors other than the surface color pass through unchanged even when overlays are
        // enabled.
        if (enabled && isSurfaceColor(sColor)) {
            return blendOverlay(sColor, elevation);
        }
        return sColor;
    }

    /**
     * @return Whether drawing overlays is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
