/*
 * The custom accent picker of the theme settings: a hue bar under a saturation/value square,
 * starting from the stored accent (or the theme's primary colour). OK stores the picked colour as
 * the accent, switches off what would hide it (dynamic colours, the Sloth look) and rebuilds the
 * screens.
 */
package com.github.kr328.clash.design

import android.graphics.Color
import android.widget.LinearLayout
import com.github.kr328.clash.design.model.HomeBackgroundStyle
import com.github.kr328.clash.design.util.resolveThemedColor
import com.github.kr328.clash.design.view.HueBarView
import com.github.kr328.clash.design.view.SaturationValueView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R

/** Shows the accent picker of [design]. */
internal fun showCustomAccentDialog(design: ThemeSettingsDesign) {
    val context = design.context
    val density = context.resources.displayMetrics.density
    val start = FloatArray(3)
    Color.colorToHSV(
        design.uiStore.customAccent ?: context.resolveThemedColor(androidx.appcompat.R.attr.colorPrimary),
        start,
    )
    val square = SaturationValueView(context).apply {
        hue = start[0]
        setSaturationValue(start[1], start[2])
    }
    val bar = HueBarView(context).apply {
        hue = start[0]
        onHueChanged = { square.hue = it }
    }
    val content = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        val padding = (24 * density).toInt()
        setPadding(padding, padding, padding, 0)
        addView(square, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (200 * density).toInt()))
        addView(
            bar,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (32 * density).toInt()).apply {
                topMargin = (16 * density).toInt()
            },
        )
    }
    MaterialAlertDialogBuilder(context)
        .setTitle(R.string.theme_custom_accent)
        .setView(content)
        .setPositiveButton(android.R.string.ok) { _, _ ->
            val hsv = floatArrayOf(bar.hue, square.saturation, square.value)
            // ORing with -0x1000000 sets the alpha byte to 0xFF, so hue 0, saturation 1 and value 1
            // give opaque red 0xFFFF0000.
            val colorInt = Color.HSVToColor(hsv) or -0x1000000
            val store = design.uiStore
            // Dynamic colors and the Sloth background are switched off in both the store and their
            // controls before the accent is saved; the palette UI is then refreshed and recreated.
            if (store.dynamicColors) { store.dynamicColors = false; design.binding.dynamicColorSwitch.isChecked = false }
            if (design.uiStore.homeBackgroundStyle == HomeBackgroundStyle.Sloth) { store.homeBackgroundStyle = HomeBackgroundStyle.Preview; design.binding.homeBackgroundGroup.check(R.id.home_background_preview) }
            store.customAccent = colorInt
            design.updatePaletteSelection()
            design.updatePaletteEnabled()
            design.recreateAll()
        }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}
