/*
 * The dashboard's mode control: switches the engine's tunnel mode and shows the new mode.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.util.TunnelModeApplier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Switches the engine to [mode] through [TunnelModeApplier], shows it on [design] and, 48 ms
 * later, asks for a dashboard refresh through [scheduleRefresh].
 */
internal suspend fun MainDashboard.patchTunnelMode(
    design: MainDesign,
    mode: TunnelState.Mode,
    scheduleRefresh: () -> Unit,
): Boolean {
    if (!resumed) {
        return false
    }

    val applied = TunnelModeApplier.apply(activity, mode, "dashboard", true)
    // A failed patch leaves the shown mode untouched and is not reported as failure.
    if (!applied) {
        return true
    }

    withContext(Dispatchers.Main) {
        // Rechecked because the screen may pause while the patch runs.
        if (resumed) {
            design.setMode(mode)
        }
    }
    activity.launch {
        delay(48L)
        scheduleRefresh()
    }
    return true
}
