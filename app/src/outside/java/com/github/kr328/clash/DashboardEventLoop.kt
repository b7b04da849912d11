/*
 * Turns change bus events into dashboard work. run registers a listener that feeds an unbounded
 * channel. A profiles change queues a proxy detail request for the last shown group, then schedules
 * a refresh. A power change clears the pending tunnel mode, then schedules one. The finally
 * block removes the listener, so it never outlives the loop, even on cancellation.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.ChangeBus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel

internal class DashboardEventLoop(
    private val activity: MainActivity,
    private val lastDashboardRefreshRequestAt: Ref.LongRef,
    private val announcementRefreshPending: Ref.BooleanRef,
    private val refreshRequests: Channel<Unit>,
    private val proxyDetailRequests: SendChannel<Pair<Profile, String?>>,
) {
    suspend fun run() {
        val channel = Channel<ChangeBus.Change>(Channel.UNLIMITED)
        val listener = DashboardChangeListener(channel)
        ChangeBus.listeners.addIfAbsent(listener)
        try {
            for (change in channel) {
                when (change) {
                    ChangeBus.Change.Profiles -> {
                        // A failed query gives null, so only the proxy request is skipped and the
                        // refresh still runs.
                        val profile = runCatching {
                            withProfile { queryActive() }
                        }.getOrNull()
                        if (profile != null) {
                            val proxyGroupName = activity.uiStore.proxyLastGroup
                            // A blank saved group name means there is no group to load details
                            // for.
                            if (proxyGroupName.isNotBlank()) {
                                proxyDetailRequests.trySend(profile to proxyGroupName)
                            }
                        }
                        scheduleDashboardRefresh(lastDashboardRefreshRequestAt, announcementRefreshPending, refreshRequests)
                    }
                    ChangeBus.Change.Power -> {
                        activity.dashboard.pendingTunnelMode = null
                        scheduleDashboardRefresh(lastDashboardRefreshRequestAt, announcementRefreshPending, refreshRequests)
                    }
                    else -> {}
                }
            }
        } finally {
            ChangeBus.listeners.remove(listener)
        }
    }
}
