/*
 * How the main screen's home page is backed: the plain Material surfaces, the preview style, or
 * the Sloth style, which brings its own light and dark colours.
 */
package com.github.kr328.clash.design.model

enum class HomeBackgroundStyle {
    Material,
    Preview,
    Sloth,
}
