/*
 * Recenters a GradientDrawable horizontally inside a FrameLayout every time the layout is laid out
 * again. The drawable's width, top and height stay fixed at the values given to the constructor.
 * The left edge is half the leftover width: a 1080-pixel-wide layout and a 120-pixel drawable give
 * bounds from 480 to 600, with the bottom at top plus height.
 */
package com.github.kr328.clash.design.dialog;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

public final class DialogsKt$$ExternalSyntheticLambda0 implements View.OnLayoutChangeListener {
    public final FrameLayout f$0;
    public final int f$1;
    public final GradientDrawable f$2;
    public final int f$3;
    public final int f$4;

    public DialogsKt$$ExternalSyntheticLambda0(FrameLayout frameLayout, int drawableWidth, GradientDrawable gradientDrawable, int drawableTop, int drawableHeight) {
        this.f$0 = frameLayout;
        this.f$1 = drawableWidth;
        this.f$2 = gradientDrawable;
        this.f$3 = drawableTop;
        this.f$4 = drawableHeight;
    }

    // Keeps the drawable horizontally centered in the layout whenever it is laid out again.
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        FrameLayout frameLayout = this.f$0;
        GradientDrawable gradientDrawable = this.f$2;
        int drawableWidth = this.f$1;
        // Integer division rounds down, so an odd leftover puts the drawable one pixel nearer the
        // left edge.
        int drawableLeft = (frameLayout.getWidth() - drawableWidth) / 2;
        int drawableTop = this.f$3;
        gradientDrawable.setBounds(drawableLeft, drawableTop, drawableWidth + drawableLeft, this.f$4 + drawableTop);
    }
}
