/*
 * Makes D-pad center or Enter open an AutoCompleteTextView's dropdown when the key is released, as
 * long as the popup is closed.
 */
package com.github.kr328.clash.design.util

import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView

internal class DropdownKeyListener : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, ev: KeyEvent): Boolean {
        val press = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
        val tv = v as AutoCompleteTextView
        if (press && !tv.isPopupShowing) {
            if (ev.action == KeyEvent.ACTION_UP && tv.isEnabled && tv.adapter != null)
                tv.showDropDown()
            // Both the down and up events return true here, so neither travels further.
            return true
        }
        return false
    }
}
