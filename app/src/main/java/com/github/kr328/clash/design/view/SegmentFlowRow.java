/*
 * A LinearLayout that can switch to wrapping its children into left-aligned lines. When flowWidth
 * is positive, onMeasure measures each visible child at most the available width and packs them
 * with fixed spacing. If that needs no more than maxFlowLines lines, it sets the flowing flag and
 * sizes itself; otherwise it measures as an ordinary LinearLayout. onLayout and onDraw read the
 * flag, so they depend on onMeasure running first, and onLayout repeats the same line-breaking
 * rule.
 */
package com.github.kr328.clash.design.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public final class SegmentFlowRow extends LinearLayout {
    public int flowWidth;
    public int maxFlowLines;
    /**
     * The gap between children in a line and between lines: 4dp in pixels, truncated.
     */
    public final int spacing;
    /**
     * Recomputed by every onMeasure. It is true only when the latest measure chose wrapped mode.
     */
    public boolean flowing;

    public SegmentFlowRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxFlowLines = 3;
        this.spacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public final int getMaxFlowLines() {
        return this.maxFlowLines;
    }

    /**
     * Unlike setFlowWidth, this requests no layout, so a new cap takes effect on the next measure
     * pass.
     */
    public final void setMaxFlowLines(int maxFlowLines) {
        this.maxFlowLines = maxFlowLines;
    }

    public final int getFlowWidth() {
        return this.flowWidth;
    }

    public final void setFlowWidth(int width) {
        // Equal values skip a redundant layout pass. Zero or negative turns wrapping off.
        if (this.flowWidth == width) {
            return;
        }
        this.flowWidth = width;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.flowing = false;
        int width = this.flowWidth;
        if (width <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int availW = width - getPaddingLeft() - getPaddingRight();
        // Integer.MIN_VALUE is AT_MOST, so children may be narrower than the row. The height spec
        // mode 0 is UNSPECIFIED, so children choose their own height.
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(availW, Integer.MIN_VALUE);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int lines = 1;
        int lineUsed = 0;
        int lineHeight = 0;
        int y = 0;
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View childAt = getChildAt(index);
            // 8 is View.GONE; gone children take no space.
            if (childAt.getVisibility() != 8) {
                childAt.measure(childWidthSpec, childHeightSpec);
                int cw = childAt.getMeasuredWidth();
                int ch = childAt.getMeasuredHeight();
                int sp = this.spacing;
                // A child wraps only when the line already holds something, so a child wider than
                // availW sits alone on its own line. lineUsed carries a trailing spacing. Example:
                // availW 100, spacing 4 and two 50-wide children give 54 + 50 > 100, so the second
                // child wraps.
                if (lineUsed > 0 && lineUsed + cw > availW) {
                    lines++;
                    y += lineHeight + sp;
                    lineUsed = 0;
                    lineHeight = 0;
                }
                lineUsed = lineUsed + cw + sp;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        if (lines <= this.maxFlowLines) {
            this.flowing = true;
            // Height is the earlier lines and gaps (y), plus the last line and padding. Width is
            // flowWidth whatever the incoming spec says.
            int h = Math.max((y + lineHeight) + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
            setMeasuredDimension(this.flowWidth, h);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // In wrapped mode LinearLayout's own drawing, such as its dividers, is skipped.
        if (!this.flowing) {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!this.flowing) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // Repeats the measuring pass's line breaks using the stored measured sizes, so positions
        // match the height computed there.
        int availW = this.flowWidth - getPaddingLeft() - getPaddingRight();
        int lineUsed = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = getChildAt(i);
            if (childAt.getVisibility() != 8) {
                int cw = childAt.getMeasuredWidth();
                int ch = childAt.getMeasuredHeight();
                int sp = this.spacing;
                if (lineUsed > 0 && lineUsed + cw > availW) {
                    y += lineHeight + sp;
                    lineUsed = 0;
                    lineHeight = 0;
                }
                int x = getPaddingLeft() + lineUsed;
                childAt.layout(x, y, x + cw, y + ch);
                lineUsed = lineUsed + cw + sp;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
    }
}
