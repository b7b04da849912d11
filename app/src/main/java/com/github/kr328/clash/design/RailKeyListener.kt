/*
 * Key handler on a tab rail item that lets RIGHT enter the content. On key-down it cancels any
 * delayed rail switch, selects the item's tab if it is not already current, and moves focus into
 * that tab's content.
 */
package com.github.kr328.clash.design

import android.view.KeyEvent
import android.view.View

class RailKeyListener(
    private val design: MainDesign,
    private val railView: View,
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) return false
        if (event.action == KeyEvent.ACTION_DOWN) {
            val pendingRailSwitch = design.tvRailSwitch
            if (pendingRailSwitch != null) design.binding.root.removeCallbacks(pendingRailSwitch)
            design.tvRailSwitch = null
            val tab = railTabOf(design, railView)
            if (tab != null && tab != design.currentTab) design.selectTab(tab)
            focusCurrentTabContent(design)
        }
        // RIGHT is consumed for every action, not only ACTION_DOWN.
        return true
    }
}
