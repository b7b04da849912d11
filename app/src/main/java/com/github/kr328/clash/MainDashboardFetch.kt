/*
 * The dashboard's fetch: reads whether the engine runs, the profiles and the active one, and the
 * engine's mode, and shows them on the main design (status, active profile name or the empty
 * state, mode).
 */
package com.github.kr328.clash

import android.os.SystemClock
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.setClashRunning
import com.github.kr328.clash.util.TunnelModeApplier
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the dashboard state and shows it on [design]. While the start suppression window runs, a
 * "running" reading does not revive the power control. The mode is read from the engine only while
 * it runs and no mode change is pending.
 */
internal suspend fun MainDashboard.fetch(design: MainDesign): MainDashboard.HomeRuntimeSnapshot {
    val running = activity.isRunningNow()
    val profiles = withProfile { queryAll() }
    val active = withProfile { queryActive() }
    val proxyNames = if (running) withClash { queryProxyGroupNames(false) } else emptyList()
    val mode = if (running && pendingTunnelMode == null) TunnelModeApplier.current(activity, false) else null

    withContext(Dispatchers.Main) {
        design.binding.hasProfiles = profiles.isNotEmpty()
        design.binding.profileName = active?.name
        design.activeProfileForQuickActions = active
        if (mode != null) design.setMode(mode)
    }
    design.setClashRunning(running && SystemClock.uptimeMillis() >= suppressRunningReviveUntil)

    return MainDashboard.HomeRuntimeSnapshot(running, active?.uuid, proxyNames)
}
