/*
 * How long a design's message stays on screen.
 */
package com.github.kr328.clash.design.ui

import com.google.android.material.snackbar.Snackbar

enum class ToastDuration(
    /** The matching Snackbar length. */
    val length: Int,
) {
    Short(Snackbar.LENGTH_SHORT),
    Long(Snackbar.LENGTH_LONG),
    Indefinite(Snackbar.LENGTH_INDEFINITE),
}
