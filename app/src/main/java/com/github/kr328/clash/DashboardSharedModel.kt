/*
 * The dashboard's shared model: one reading of the engine and the profiles that Home, the profile
 * list and the group refresh draw from. buildDashboardSharedModel reads it through the service,
 * refreshHome shows it on the main design, and MainDashboard.fetch does both.
 */
package com.github.kr328.clash

import android.os.SystemClock
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.setClashRunning
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.TunnelModeApplier
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import kotlin.coroutines.cancellation.CancellationException

/**
 * One reading: whether the engine runs, the profiles, the active one, the engine's mode (null
 * while stopped or while a mode change is pending) and its proxy group names; [requestFailure]
 * holds what made the reading fail.
 */
data class DashboardSharedModel(
    val running: Boolean = false,
    val profiles: List<Profile> = emptyList(),
    val active: Profile? = null,
    val mode: TunnelState.Mode? = null,
    val proxyGroupNames: List<String> = emptyList(),
    val requestFailure: Throwable? = null,
)

/**
 * Reads the model. [force] also reads the engine's mode while a mode change is still pending. A
 * failed request gives a model with only [DashboardSharedModel.requestFailure] set.
 */
internal suspend fun MainActivity.buildDashboardSharedModel(force: Boolean): DashboardSharedModel =
    try {
        val running = isRunningNow()
        DashboardSharedModel(
            running = running,
            profiles = withProfile { queryAll() },
            active = withProfile { queryActive() },
            mode = if (running && (force || dashboard.pendingTunnelMode == null))
                TunnelModeApplier.current(this, false) else null,
            proxyGroupNames = if (running) withClash { queryProxyGroupNames(false) } else emptyList(),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        DashboardSharedModel(requestFailure = e)
    }

/** Shows Home when no tab is showing yet. */
internal fun MainActivity.ensureHomeTab(design: MainDesign) {
    if (design.currentTab == null) design.selectTab(MainDesign.MainTab.Home)
}

/**
 * Shows [dashboardShared] on [design]: the profiles with the active profile's card or the empty
 * state, the engine's mode and the power control. While the start suppression window runs, a
 * "running" reading does not revive the power control. A null model (a failed reading) changes
 * nothing.
 */
internal suspend fun MainActivity.refreshHome(design: MainDesign, dashboardShared: DashboardSharedModel?) {
    val model = dashboardShared ?: return
    design.patchProfiles(model.profiles)
    model.mode?.let { design.setMode(it) }
    design.setClashRunning(model.running && SystemClock.uptimeMillis() >= dashboard.suppressRunningReviveUntil)
}

/** Reads the dashboard and shows it on [design]. */
internal suspend fun MainDashboard.fetch(design: MainDesign) {
    activity.refreshHome(design, activity.buildDashboardSharedModel(false).takeIf { it.requestFailure == null })
}
