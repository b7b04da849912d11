/*
 * A row of a preference screen: its view, which can be enabled or disabled and shown or hidden,
 * and the shared visibility rule the rows use.
 */
package com.github.kr328.clash.design.preference

import android.view.View

interface Preference {
    /** The row's view, as added to the screen. */
    val view: View

    /** Lets the row take taps (true) or greys it out (false). */
    fun setEnabled(enabled: Boolean)

    /** Shows the row (true) or removes it from the layout (false). */
    fun setVisible(visible: Boolean)
}

/** Shows [preference]'s view or takes it out of the layout. */
fun setVisible(preference: Preference, visible: Boolean) {
    // GONE also removes the preference's view from layout, not just from sight.
    preference.view.visibility = if (visible) View.VISIBLE else View.GONE
}
