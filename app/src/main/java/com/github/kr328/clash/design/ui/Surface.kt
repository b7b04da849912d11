/*
 * The observable window state a design's layout binds to: the current system-bar insets. Bindings
 * register on it and redo their padding when the insets change.
 */
package com.github.kr328.clash.design.ui

import androidx.databinding.BaseObservable

class Surface : BaseObservable() {
    /** The current insets; setting them tells the bindings (property id [BR_INSETS]). */
    var insets: Insets = Insets.EMPTY
        set(value) {
            field = value
            notifyPropertyChanged(BR_INSETS)
        }

    companion object {
        /** The data-binding property id of [insets], as the bindings test it. */
        const val BR_INSETS = 14
    }
}
