/*
 * Called by a preference after the user changed its value and the new value was stored.
 */
package com.github.kr328.clash.design.preference

fun interface OnChangedListener {
    /** The preference's value was changed and written. */
    fun onChanged()
}
