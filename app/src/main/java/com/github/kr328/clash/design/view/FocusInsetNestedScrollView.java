/*
 * Adds two downward-focus behaviours to the support-library scroll view. The first is a reveal
 * calculation that treats the bottom bottomFocusInset pixels of the viewport as unusable. The
 * second is a pair of hooks, arrow-key scrolling and focus search, that redirect downward focus to
 * a view supplied by focusDownExit. Both fields are plain mutable state read at call time, so they
 * can be changed whenever needed. An inset of zero or less, or a null supplier, falls back to
 * stock behaviour.
 */
package com.github.kr328.clash.design.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;

import kotlin.jvm.functions.Function0;

/**
 * NestedScrollView whose focus-scroll band is inset from the bottom by
 * [bottomFocusInset] so a focused row near the bottom of a scroller
 * isn't left snug against (or occluded by) the viewport edge:
 *
 *  1. [computeScrollDeltaToGetChildRectOnScreen] is the single choke point
 *     for scroll-to-reveal math; the inset lives there.
 *  2. At the region's bottom edge, or when focus moving down would land
 *     outside this view, the host is asked via [focusDownExit] for a view
 *     to jump focus to.
 */
public final class FocusInsetNestedScrollView extends NestedScrollView {
    /**
     * Pixels at the bottom of the viewport treated as off-screen when revealing a rect. Zero or
     * negative disables the custom math.
     */
    public int bottomFocusInset;
    /**
     * Invoked only when a downward move has no target inside this view. It may return null, in
     * which case the normal result is kept.
     */
    public Function0<? extends View> focusDownExit;

    public FocusInsetNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final int getBottomFocusInset() {
        return this.bottomFocusInset;
    }

    public final void setBottomFocusInset(int value) {
        this.bottomFocusInset = value;
    }

    public final Function0<? extends View> getFocusDownExit() {
        return this.focusDownExit;
    }

    public final void setFocusDownExit(Function0<? extends View> function) {
        this.focusDownExit = function;
    }

    @Override
    public boolean arrowScroll(int direction) {
        // No focusable left below inside this view: hand focus to the exit target instead of scrolling.
        Function0<? extends View> function = this.focusDownExit;
        if (direction == View.FOCUS_DOWN && function != null) {
            View focused = findFocus();
            // The focused != this check skips the case where the scroller itself holds focus. A
            // null from findNextFocus, scoped to this view, means nothing focusable lies below
            // inside it.
            if (focused != null && focused != this && FocusFinder.getInstance().findNextFocus(this, focused, View.FOCUS_DOWN) == null) {
                View exit = function.invoke();
                // If the exit view refuses focus, this falls through to normal arrow scrolling
                // instead of swallowing the key.
                if (exit != null && exit.requestFocus()) {
                    return true;
                }
            }
        }
        return super.arrowScroll(direction);
    }

    @Override
    public int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Stock behaviour when the inset is off.
        if (this.bottomFocusInset <= 0 || getChildCount() == 0) {
            return super.computeScrollDeltaToGetChildRectOnScreen(rect);
        }
        // Rect coordinates are in content space, so the visible window runs from scrollY to
        // scrollY + height. The inset shrinks only its bottom edge.
        int screenTop = getScrollY();
        int screenBottom = getHeight() + getScrollY();
        int usableBottom = screenBottom - this.bottomFocusInset;
        int usableTop = screenTop;
        // An inset at least as tall as the view leaves no usable band, so the stock math is used
        // instead.
        if (usableBottom - usableTop <= 0) {
            return super.computeScrollDeltaToGetChildRectOnScreen(rect);
        }
        View child = getChildAt(0);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        int childBottom = child.getBottom() + lp.bottomMargin;
        // The largest scroll offset that still fills the view, clamped to 0 when the content is
        // shorter than the viewport.
        int maxScrollY = (childBottom + getPaddingBottom()) - getHeight();
        int maxScrollY2 = maxScrollY >= 0 ? maxScrollY : 0;
        int deltaScrollDown;
        // The rect reaches below the band and starts below its top, so scroll down to align its
        // bottom with usableBottom, or its top with usableTop when it is taller than the band,
        // capped at the remaining scroll. Example: height 500, scrollY 0, inset 100 and rect
        // 380..450 give usableBottom 400 and a delta of 50.
        if (rect.bottom > usableBottom && rect.top > usableTop) {
            if (rect.height() > usableBottom - usableTop) {
                deltaScrollDown = rect.top - usableTop;
            } else {
                deltaScrollDown = rect.bottom - usableBottom;
            }
            int distanceToBottom = maxScrollY2 - getScrollY();
            return Math.min(deltaScrollDown, distanceToBottom);
        } else if (rect.top >= usableTop || rect.bottom >= usableBottom) {
            if (getScrollY() > 0 && rect.top < (usableBottom - usableTop) / 3) {
                if (rect.bottom <= getHeight() - this.bottomFocusInset) {
                    return -getScrollY();
                }
            }
            return 0;
        } else if (rect.bottom <= getHeight() - this.bottomFocusInset) {
            return -getScrollY();
        } else {
            // The rect is above the band, so scroll up to align its top with usableTop, or its
            // bottom with usableBottom when it is taller, never past scroll 0.
            if (rect.height() > usableBottom - usableTop) {
                deltaScrollDown = rect.bottom - usableBottom;
            } else {
                deltaScrollDown = rect.top - usableTop;
            }
            return Math.max(deltaScrollDown, -getScrollY());
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        boolean targetInside;
        View result = super.focusSearch(focused, direction);
        if (direction != View.FOCUS_DOWN || result == null) {
            return result;
        }
        // Walks up the parents of the found view to check whether it is a descendant of this
        // scroller.
        ViewParent viewParent = result.getParent();
        while (true) {
            targetInside = false;
            if (viewParent == null) {
                break;
            }
            if (viewParent == this) {
                targetInside = true;
                break;
            }
            viewParent = viewParent.getParent();
        }
        if (targetInside) {
            return result;
        }
        // The target lies outside this view, so the exit view is preferred when one is supplied;
        // otherwise the system's choice is kept.
        Function0<? extends View> function = this.focusDownExit;
        if (function != null) {
            View exit = function.invoke();
            if (exit != null) {
                return exit;
            }
        }
        return result;
    }
}
