/*
 * Makes DPAD_RIGHT on a rail tab select that tab at once and move focus into its content, instead
 * of waiting for the delayed switch that the global focus listener posts. Other keys return false
 * and get default handling.
 */
package com.github.kr328.clash.design

import android.view.KeyEvent
import android.view.View

/** D-pad routing for rail tab chips. */
internal class MainDesignTvKtExternalSyntheticLambda6(private val designy: MainDesign, private val tabView: View) :
    View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Key-up of RIGHT is also consumed, so default handling never sees half of the
                // press.
                if (event.action != KeyEvent.ACTION_DOWN) return true
                val design = designy
                // Cancel any pending delayed rail tab switch.
                design.tvRailSwitch?.let { design.binding.root.removeCallbacks(it) }
                design.tvRailSwitch = null
                val target = railTabOf(design, tabView)
                // If railTabOf gives null or the tab is already current, nothing is reselected,
                // but focus still moves into the current content.
                if (target != null && target != design.currentTab) {
                    design.selectTab(target)
                }
                focusCurrentTabContent(design)
                return true
            }
        }
        return false
    }
}
