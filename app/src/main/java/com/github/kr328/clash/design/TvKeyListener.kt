/*
 * D-pad key handler that moves focus between cards on the TV home screen. Mode 0 sends UP to the
 * mode selector and DOWN to the announcement card. Any other mode handles only DOWN.
 */
package com.github.kr328.clash.design

import android.view.KeyEvent
import android.view.View

class TvKeyListener(
    private val design: MainDesign,
    private val classId: Int,
) : android.view.View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        return when (classId) {
            // UP moves to the mode selector, DOWN to the announcement card.
            0 -> when {
                // Only key presses are handled; key-up and null events pass through.
                event?.action != KeyEvent.ACTION_DOWN -> false
                // UP is consumed only if the selector is shown and actually takes focus. Otherwise
                // default navigation runs.
                keyCode == KeyEvent.KEYCODE_DPAD_UP ->
                    design.binding.mainModeRule.isShown && design.binding.mainModeRule.requestFocus()
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                    val announcement = design.binding.mainAnnouncementCard
                    if (announcement.isShown) {
                        announcement.requestFocus()
                    }
                    // DOWN is consumed even when the announcement card is hidden, so default focus
                    // search never moves focus down from here.
                    true
                }
                else -> false
            }
            else -> {
                // Only DOWN is bridged to the announcement card.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                    event?.action == KeyEvent.ACTION_DOWN
                ) {
                    val announcement = design.binding.mainAnnouncementCard
                    if (announcement.isShown) {
                        announcement.requestFocus()
                    }
                    true
                } else {
                    false
                }
            }
        }
    }
}
