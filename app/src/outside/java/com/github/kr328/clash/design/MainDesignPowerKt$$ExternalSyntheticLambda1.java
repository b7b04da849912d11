/*
 * Frame callback for an idle ambient animation on a MaterialButton and two views. On each accepted
 * tick it takes the elapsed ms since ambientStartNs. The button's scale breathes, f$2's alpha
 * follows the same curve 120 ms behind, and f$3 rotates steadily.
 */
package com.github.kr328.clash.design;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.material.button.MaterialButton;

import okhttp3.Cookie$Companion;

public final /* synthetic */ class MainDesignPowerKt$$ExternalSyntheticLambda1 implements ValueAnimator.AnimatorUpdateListener {
    public final /* synthetic */ MainDesign f$0;
    public final /* synthetic */ MaterialButton f$1;
    public final /* synthetic */ View f$2;
    public final /* synthetic */ View f$3;
    public final /* synthetic */ AccelerateDecelerateInterpolator f$5;

    public /* synthetic */ MainDesignPowerKt$$ExternalSyntheticLambda1(MainDesign mainDesign, MaterialButton materialButton, View view2, View view3, AccelerateDecelerateInterpolator accelerateDecelerateInterpolator) {
        this.f$0 = mainDesign;
        this.f$1 = materialButton;
        this.f$2 = view2;
        this.f$3 = view3;
        this.f$5 = accelerateDecelerateInterpolator;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        long nanoTime = System.nanoTime();
        MainDesign mainDesign = this.f$0;
        // Throttle the ambient animation to roughly 30 frames per second.
        if (nanoTime - mainDesign.lastAmbientFrameNs >= 33000000) {
            // Only drawn frames move the stamp, so skipped ticks keep counting toward the 33 ms
            // gap.
            mainDesign.lastAmbientFrameNs = nanoTime;
            // Positions come from elapsed time, not frame count, so dropped frames do not slow the
            // motion.
            long elapsedMs = (nanoTime - mainDesign.ambientStartNs) / 1000000;
            AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = this.f$5;
            // If breathe returns 0.5, scale = 0.5 × 0.04 + 1 = 1.02.
            float scale = (Cookie$Companion.updateBreathAnimator$lambda$3$lambda$2$breathe(accelerateDecelerateInterpolator, elapsedMs) * 0.04f) + 1.0f;
            MaterialButton materialButton = this.f$1;
            materialButton.setScaleX(scale);
            materialButton.setScaleY(scale);
            View view = this.f$2;
            // With breathe at 0.5, alpha = 0.5 × 0.2 + 0.2 = 0.3.
            view.setAlpha((Cookie$Companion.updateBreathAnimator$lambda$3$lambda$2$breathe(accelerateDecelerateInterpolator, elapsedMs - 120) * 0.2f) + 0.2f);
            // One turn every 4600 ms: at 2300 ms it is 2300 / 4600 × 360 = 180°, and it wraps to 0
            // at 4600.
            this.f$3.setRotation((((float) (elapsedMs % 4600)) / 4600.0f) * 360.0f);
        }
    }
}
