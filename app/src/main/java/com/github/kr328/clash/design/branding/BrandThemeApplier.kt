/*
 * Maps the theme choices (a brand accent, the user's palette and font weight) to what the main
 * screen's themed context is built from: a check for usable accent colours and the theme overlay
 * style of each palette and weight.
 */
package com.github.kr328.clash.design.branding

import com.github.kr328.clash.design.model.ThemeFontWeight
import com.github.kr328.clash.design.model.ThemePalette
import com.nemu.clashfest.clash.alpha.R

object BrandThemeApplier {
    /** A brand accent colour as manifests write it: "#RRGGBB". */
    val HEX_COLOR = Regex("#[0-9A-Fa-f]{6}")

    /**
     * The overlay style of [palette] for day or [night], or null for [ThemePalette.Default], which
     * keeps the theme's colours.
     */
    fun paletteOverlay(palette: ThemePalette, night: Boolean): Int? = when (palette) {
        ThemePalette.Default -> null
        ThemePalette.Blue ->
            if (night) R.style.ThemeOverlay_ClashFest_Palette_Blue_Dark else R.style.ThemeOverlay_ClashFest_Palette_Blue_Light
        ThemePalette.Green ->
            if (night) R.style.ThemeOverlay_ClashFest_Palette_Green_Dark else R.style.ThemeOverlay_ClashFest_Palette_Green_Light
        ThemePalette.Orange ->
            if (night) R.style.ThemeOverlay_ClashFest_Palette_Orange_Dark else R.style.ThemeOverlay_ClashFest_Palette_Orange_Light
        ThemePalette.Purple ->
            if (night) R.style.ThemeOverlay_ClashFest_Palette_Purple_Dark else R.style.ThemeOverlay_ClashFest_Palette_Purple_Light
    }

    /**
     * The overlay style that sets the text weight [weight], or null for
     * [ThemeFontWeight.Default].
     */
    fun fontWeightOverlay(weight: ThemeFontWeight): Int? = when (weight) {
        ThemeFontWeight.Default -> null
        ThemeFontWeight.Medium -> R.style.ThemeOverlay_ClashFest_FontWeight_Medium
        ThemeFontWeight.SemiBold -> R.style.ThemeOverlay_ClashFest_FontWeight_SemiBold
        ThemeFontWeight.Bold -> R.style.ThemeOverlay_ClashFest_FontWeight_Bold
    }
}
