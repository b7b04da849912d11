package com.github.kr328.clash.design

import android.view.View
import com.nemu.clashfest.clash.alpha.R

// The speed label: shown only while running and with both rates known.

internal fun showSpeed(design: CompanionRemoteDesign, down: String?, up: String?) {
    // Either rate missing, or the service stopped, hides the label rather than showing a partial
    // or stale reading.
    if (down != null && up != null && design.running) {
        design.binding.remoteSpeed.text = design.context.getString(R.string.main_speed_fmt, down, up)
        design.binding.remoteSpeed.visibility = View.VISIBLE
    } else design.binding.remoteSpeed.visibility = View.GONE
}
