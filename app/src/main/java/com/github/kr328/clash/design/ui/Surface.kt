/*
 * The observable window state a design's layout binds to: the current system-bar insets. Bindings
 * register on it and redo their padding when the insets change.
 */
package com.github.kr328.clash.design.ui

import androidx.databinding.BaseObservable
import com.github.kr328.clash.design.BR

class Surface : BaseObservable() {
    /** The current insets; setting them tells the bindings (property id [BR.insets]). */
    var insets: Insets = Insets.EMPTY
        set(value) {
            field = value
            notifyPropertyChanged(BR.insets)
        }
}
