/*
 * Keeps an edge-to-edge bottom sheet clear of the status bar: while the sheet reaches under it,
 * the sheet's top padding grows by the part it covers, and the status bar icons turn dark on a
 * light sheet.
 */
package com.github.kr328.clash.design.dialog

import android.graphics.Color
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.color.MaterialColors

class EdgeToEdgeCallback(
    private val bottomSheet: FrameLayout,
    private val insets: WindowInsetsCompat,
) : BottomSheetBehavior.BottomSheetCallback() {
    private val initialPaddingTop = bottomSheet.paddingTop
    private val lightSheet = MaterialColors.isColorLight(
        bottomSheet.backgroundTintList?.defaultColor ?: Color.WHITE
    )
    private var window: Window? = null

    /** The window whose status bar icons follow the sheet; null while detached. */
    fun setWindow(window: Window?) {
        this.window = window
        if (window != null) setPaddingForPosition(bottomSheet)
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        setPaddingForPosition(bottomSheet)
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        setPaddingForPosition(bottomSheet)
    }

    private fun setPaddingForPosition(sheet: View) {
        val statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        val covered = statusBar - sheet.top
        sheet.setPadding(sheet.paddingLeft, initialPaddingTop + maxOf(covered, 0), sheet.paddingRight, sheet.paddingBottom)
        window?.let {
            WindowCompat.getInsetsController(it, it.decorView).isAppearanceLightStatusBars = covered > 0 && lightSheet
        }
    }
}
