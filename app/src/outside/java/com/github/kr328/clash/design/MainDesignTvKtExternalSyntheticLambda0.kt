/*
 * Handles D-pad keys on the MainDesign home cards, picking behaviour by `$id`. Variant 0 sends up
 * to the rule mode view and down to the announcement card, and every other variant handles only
 * down. A down press is consumed even when the announcement card is hidden, so default focus
 * search never runs for it.
 */
package com.github.kr328.clash.design

import android.view.KeyEvent
import android.view.View

/** D-pad key handling for the MainDesign home cards, selected by `$id`. */
internal class MainDesignTvKtExternalSyntheticLambda0(private val designy: MainDesign, private val `$id`: Int) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        when (`$id`) {
            0 -> {
                // Key-up events return false unconsumed, so only the press itself moves focus.
                if (event.action != KeyEvent.ACTION_DOWN) return false
                return when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> designy.binding.mainModeRule.let {
                        // Up is consumed only when the rule mode view is shown and accepts focus;
                        // otherwise false lets default navigation run.
                        it.isShown && it.requestFocus()
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        if (designy.binding.mainAnnouncementCard.let { it.isShown }) designy.binding.mainAnnouncementCard.requestFocus()
                        true
                    }
                    else -> false
                }
            }
            else -> {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.action == KeyEvent.ACTION_DOWN) {
                    if (designy.binding.mainAnnouncementCard.let { it.isShown }) designy.binding.mainAnnouncementCard.requestFocus()
                    return true
                }
                return false
            }
        }
    }
}
