/*
 * Declares the edge-specific geometry and window hooks that a concrete subclass must supply:
 * offsets, edges, release and swipe decisions, margins for a coplanar sibling, and setUp, start
 * and stop. It holds no state. reverse and adjustLayoutInDisplayCutoutMode default to doing
 * nothing, and canReverse defaults to false, so subclasses opt in by overriding them.
 */
package kotlin

import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.activity.SystemBarStyle
import androidx.coordinatorlayout.widget.CoordinatorLayout

abstract class ResultBase {
    abstract fun getSheetEdge(): Int

    abstract fun calculateSlideOffset(top: Int): Float

    abstract fun getHiddenOffset(): Int

    abstract fun getExpandedOffset(): Int

    abstract fun getParentInnerEdge(parent: CoordinatorLayout): Int

    abstract fun getOuterEdge(child: View): Int

    abstract fun shouldHide(
        child: View,
        yVel: Float,
    ): Boolean

    abstract fun isReleasedCloseToInnerEdge(child: View): Boolean

    abstract fun getMinViewPositionHorizontal(): Int

    abstract fun getMaxViewPositionHorizontal(): Int

    abstract fun isExpandingOutwards(yVel: Float): Boolean

    abstract fun isSwipeSignificant(
        xvel: Float,
        yvel: Float,
    ): Boolean

    abstract fun calculateInnerMargin(layoutParams: ViewGroup.MarginLayoutParams): Int

    abstract fun getCoplanarSiblingAdjacentMargin(layoutParams: ViewGroup.MarginLayoutParams): Int

    abstract fun updateCoplanarSiblingAdjacentMargin(
        containingParent: ViewGroup.MarginLayoutParams,
        adjacentMargin: Int,
    )

    abstract fun updateCoplanarSiblingLayoutParams(
        coplanarSiblingView: ViewGroup.MarginLayoutParams,
        parentWidth: Int,
        parentHeight: Int,
    )

    open fun reverse() {
    }

    /**
     * With the defaults, callers that check canReverse never see reverse called to any effect.
     */
    open fun canReverse(): Boolean = false

    abstract fun setUp(
        sheetBackground: SystemBarStyle,
        page: SystemBarStyle,
        window: Window,
        view: View,
        statusBarForSheet: Boolean,
        navigationBarForSheet: Boolean,
    )

    abstract fun start()

    abstract fun stop()

    open fun adjustLayoutInDisplayCutoutMode(window: Window) {
    }
}
