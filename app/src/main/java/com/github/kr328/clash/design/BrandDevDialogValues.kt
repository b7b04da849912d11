/*
 * Reads the brand tester's form back: a text field as trimmed text (blank is unset), a yes/no
 * spinner as a tri-state (position 0 unset, 1 true, 2 false).
 */
package com.github.kr328.clash.design

import android.widget.EditText
import android.widget.Spinner

/**
 * Example: "  x " gives "x", and empty or blank text gives null.
 */
fun EditText.textOf(): String? = text?.toString()?.trim()?.takeIf { it.isNotBlank() }

/** Position 1 is true, 2 false, any other null (unset). */
fun Spinner.boolValueOf(): Boolean? =
    when (selectedItemPosition) {
        1 -> true
        2 -> false
        else -> null
    }
