/*
 * The text weights the user can pick for the app; Default keeps the theme's own weight.
 */
package com.github.kr328.clash.design.model

enum class ThemeFontWeight {
    Default,
    Medium,
    SemiBold,
    Bold,
}
