/*
 * Wraps a button as a Boolean function that passes each value to setLoading for that button.
 */
package com.github.kr328.clash.design

import com.google.android.material.button.MaterialButton

/** Bound reference to setLoading for [button]. */
class MainDesignShowAboutSetLoading(
    private val button: MaterialButton,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setLoading(button, value)
    }
}
