/*
 * The space the system bars take on each edge of a screen, in pixels, relative to the layout
 * direction (start/end).
 */
package com.github.kr328.clash.design.ui

data class Insets(
    @JvmField val start: Int,
    @JvmField val top: Int,
    @JvmField val end: Int,
    @JvmField val bottom: Int,
) {
    companion object {
        /** No insets on any edge. */
        @JvmField
        val EMPTY = Insets(0, 0, 0, 0)
    }
}
