/*
 * Overrides the parent's cutout hook so the window lays out into display cutouts along the short
 * screen edges.
 */
package androidx.activity;

import android.view.Window;
import android.view.WindowManager;

public class EdgeToEdgeApi28 extends EdgeToEdgeApi26 {

    @Override
    public void adjustLayoutInDisplayCutoutMode(Window window) {
        final WindowManager.LayoutParams attributes = window.getAttributes();
        EdgeToEdgeHelper.setLayoutInDisplayCutoutModeShortEdges(attributes);
    }
}
