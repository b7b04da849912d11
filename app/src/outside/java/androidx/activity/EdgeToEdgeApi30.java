/*
 * Overrides the inherited cutout hook so the window always lays out into display cutouts, on every
 * screen edge.
 */
package androidx.activity;

import android.view.Window;
import android.view.WindowManager;

public final class EdgeToEdgeApi30 extends EdgeToEdgeApi29 {

    @Override
    public void adjustLayoutInDisplayCutoutMode(Window window) {
        final WindowManager.LayoutParams attributes = window.getAttributes();
        EdgeToEdgeHelper.setLayoutInDisplayCutoutModeAlways(attributes);
    }
}
