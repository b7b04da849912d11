/*
 * Small helpers the designs, dialogs and bindings share: the activity's content root, whether the
 * device is a television, theme attribute and dimension lookups, inset listening, edge-to-edge
 * windows, and the top-margin binding adapter.
 */
package com.github.kr328.clash.design.util

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.github.kr328.clash.design.ui.Insets

/** The activity's content frame, the parent designs inflate their layouts against. */
val Activity.root: ViewGroup
    get() = findViewById(android.R.id.content)

/** True when the device runs in television mode (D-pad navigation, no touch). */
fun Context.isTelevision(): Boolean {
    val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
    return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
}

/** The resource id the theme attribute [attr] points at (a style, a drawable ...). */
fun Context.resolveThemedResourceId(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value.resourceId
}

/** The colour the theme attribute [attr] holds. */
fun Context.resolveThemedColor(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value.data
}

/** The dimension [resId] in whole pixels. */
fun Context.getPixels(resId: Int): Int {
    return resources.getDimensionPixelSize(resId)
}

/** Calls [listener] with the system-bar insets (relative to the layout direction) each time they change. */
fun View.setOnInsertsChangedListener(listener: (Insets) -> Unit) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, compat ->
        val bars = compat.getInsets(WindowInsetsCompat.Type.systemBars())
        val rtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
        listener(
            Insets(
                if (rtl) bars.right else bars.left,
                bars.top,
                if (rtl) bars.left else bars.right,
                bars.bottom,
            )
        )
        compat
    }
    ViewCompat.requestApplyInsets(this)
}

/** Lets the window draw behind the system bars and into the display cutout. */
fun Window.setSystemBarsTranslucentCompat() {
    WindowCompat.setDecorFitsSystemWindows(this, false)
    if (Build.VERSION.SDK_INT >= 30) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    } else if (Build.VERSION.SDK_INT >= 28) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}

/** Binding adapter: sets the view's top margin to [px] pixels (for the status bar inset). */
fun bindMarginTopPx(view: View, px: Int) {
    val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
    if (params.topMargin != px) {
        params.topMargin = px
        view.layoutParams = params
    }
}
