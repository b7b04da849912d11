/*
 * MainActivity's dashboard loop: a worker fetches the dashboard (status, active profile, mode)
 * whenever a refresh is queued; the loop queues one at the start and on every engine, profile and
 * activity event, toggles the engine from the power control (ClashToggleAction) and switches the
 * mode from the mode control, until a day/night change asks for a soft recreate.
 */
package com.github.kr328.clash

import com.github.kr328.clash.BaseActivity.Event
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.util.showExceptionToast
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

/**
 * Runs the dashboard on [design] and returns [MainActivity.DashboardExit.SoftRecreate] once a
 * soft recreate is requested.
 */
internal suspend fun MainActivity.runDashboard(design: MainDesign): Any = coroutineScope {
    isToggleStatusInFlight = false
    val lastDashboardRefreshRequestAt = Ref.LongRef()
    val announcementRefreshPending = Ref.BooleanRef()
    val refreshRequests = Channel<Unit>(Channel.CONFLATED)

    launch {
        for (request in refreshRequests) {
            try {
                dashboard.fetch(design)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                design.showExceptionToast(e)
            }
        }
    }
    scheduleDashboardRefresh(lastDashboardRefreshRequestAt, announcementRefreshPending, refreshRequests)

    var exit: MainActivity.DashboardExit? = null
    while (exit == null) {
        select<Unit> {
            softRecreateRequests.onReceive { exit = MainActivity.DashboardExit.SoftRecreate }
            events.onReceive { event ->
                when (event) {
                    Event.ActivityStart,
                    Event.ClashStart,
                    Event.ClashStop,
                    Event.ServiceRecreated,
                    Event.ProfileChanged,
                    Event.ProfileLoaded,
                    Event.ProfileUpdateCompleted ->
                        scheduleDashboardRefresh(lastDashboardRefreshRequestAt, announcementRefreshPending, refreshRequests)
                    else -> Unit
                }
            }
            design.requests.onReceive { request ->
                when (request) {
                    MainDesign.Request.ToggleStatus -> launch {
                        ClashToggleAction(
                            this@runDashboard, design,
                            lastDashboardRefreshRequestAt, announcementRefreshPending, refreshRequests,
                        ).run(this)
                    }
                    MainDesign.Request.PatchModeRule -> launch {
                        ApplyRuleTunnelMode(
                            this@runDashboard, design,
                            lastDashboardRefreshRequestAt, announcementRefreshPending, refreshRequests,
                        ).run()
                    }
                    MainDesign.Request.PatchModeGlobal -> launch {
                        dashboard.patchTunnelMode(design, TunnelState.Mode.Global) {
                            scheduleDashboardRefresh(lastDashboardRefreshRequestAt, announcementRefreshPending, refreshRequests)
                        }
                    }
                    else -> Unit
                }
            }
        }
    }
    // Stop the refresh worker and the launched work so that coroutineScope can return.
    coroutineContext[Job]?.children?.forEach { it.cancel() }
    checkNotNull(exit)
}
