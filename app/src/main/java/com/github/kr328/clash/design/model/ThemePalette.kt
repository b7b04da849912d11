/*
 * The colour palettes the user can pick for the app; Default keeps the theme's own colours.
 */
package com.github.kr328.clash.design.model

enum class ThemePalette {
    Default,
    Blue,
    Green,
    Orange,
    Purple,
}
