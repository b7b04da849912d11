/*
 * Static helpers that write a cutout layout mode straight into a window's LayoutParams, or create
 * PrecomputedText parameter builders from a paint.
 */
package androidx.activity;

import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.WindowManager;

public abstract class EdgeToEdgeHelper {

    public static void setLayoutInDisplayCutoutModeAlways(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }

    public static PrecomputedText.Params.Builder newPrecomputedTextParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildPrecomputedTextParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }

    /**
     * Short-edges mode lets content use the cutout only along the short screen edges, unlike the
     * always mode set above.
     */
    public static void setLayoutInDisplayCutoutModeShortEdges(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /**
     * Stores the given value unchecked, so the caller must pass one of the platform's cutout mode
     * constants.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attributes,
                                                    int layoutInDisplayCutoutMode) {
        attributes.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
