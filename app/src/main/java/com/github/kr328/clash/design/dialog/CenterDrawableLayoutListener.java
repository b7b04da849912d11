/*
 * Keeps a drawable horizontally centred inside a FrameLayout: each time the view it is registered
 * on changes layout, the drawable's bounds are recomputed from the layout's current width. The
 * width, top and height stay fixed from construction.
 */
package com.github.kr328.clash.design.dialog;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

public final class CenterDrawableLayoutListener implements View.OnLayoutChangeListener {
    public final FrameLayout layout;
    public final GradientDrawable drawable;
    public final int drawableWidth;
    public final int drawableTop;
    public final int drawableHeight;

    public CenterDrawableLayoutListener(FrameLayout layout, int drawableWidth, GradientDrawable drawable, int drawableTop, int drawableHeight) {
        this.layout = layout;
        this.drawableWidth = drawableWidth;
        this.drawable = drawable;
        this.drawableTop = drawableTop;
        this.drawableHeight = drawableHeight;
    }

    @Override
    public void onLayoutChange(View v, int left2, int top2, int right2, int bottom2, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Integer division rounds odd leftover space down. For example, a layout width of 101 and
        // a drawable width of 40 give left = 30. A drawable wider than the layout gets a negative
        // left.
        int left = (this.layout.getWidth() - this.drawableWidth) / 2;
        this.drawable.setBounds(left, this.drawableTop, this.drawableWidth + left, this.drawableHeight + this.drawableTop);
    }
}
