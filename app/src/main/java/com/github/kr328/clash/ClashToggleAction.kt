/*
 * Toggles the Clash service from the main screen. An activity flag stops overlapping toggles. The
 * real running state is read on the IO dispatcher, and the code then either stops the service or
 * starts it through the dashboard. The refresh timestamp, pending-announcement flag and request
 * channel are shared state passed to scheduleDashboardRefresh. Every path past the flag check
 * queues a refresh.
 */
package com.github.kr328.clash

import android.os.SystemClock
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.setClashRunning
import com.github.kr328.clash.design.setTunnelStarting
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.util.stopClashService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext

class ClashToggleAction(
    private val activity: MainActivity,
    private val design: MainDesign,
    private val lastDashboardRefreshRequestAt: Ref.LongRef,
    private val announcementRefreshPending: Ref.BooleanRef,
    private val refreshRequests: Channel<Unit>,
) {
    suspend fun run(scope: CoroutineScope) {
        val dashboard = activity.dashboard
        // A call made while a toggle is in progress returns before the try block, so it does not
        // queue a refresh.
        if (activity.isToggleStatusInFlight) {
            return
        }
        activity.isToggleStatusInFlight = true
        try {
            // Already marked running: show it stopped and clear the starting flag
            // before the running state is checked again below.
            if (Remote.broadcasts.clashRunning) {
                // Stores a deadline 8,000 ms past the current uptime (uptime 100,000 gives
                // 108,000) for the dashboard to read.
                dashboard.suppressRunningReviveUntil = SystemClock.uptimeMillis() + 8_000
                design.setClashRunning(false)
                design.setTunnelStarting(false)
            }

            // The fresh result overwrites the broadcast flag, so the branch below follows the
            // queried state rather than the UI change above.
            val running = withContext(Dispatchers.IO) { activity.isRunningNow() }
            Remote.broadcasts.clashRunning = running
            if (running) {
                dashboard.suppressRunningReviveUntil = SystemClock.uptimeMillis() + 8_000
                activity.stopClashService()
                design.setClashRunning(false)
                design.setTunnelStarting(false)
            } else {
                // A zero deadline means nothing is held back while starting.
                dashboard.suppressRunningReviveUntil = 0L
                if (!activity.bypassPrompt.maybePromptRuBypass()) {
                    // The start goes on only when the bypass prompt allows it.
                    return
                }
                design.setTunnelStarting(true)
                try {
                    dashboard.startClash(design)
                } finally {
                    // This inner finally queues a refresh even if startClash throws. The outer
                    // finally then queues another one that also refreshes announcements.
                    scheduleDashboardRefresh(
                        lastDashboardRefreshRequestAt,
                        announcementRefreshPending,
                        refreshRequests,
                    )
                }
            }
        } finally {
            activity.isToggleStatusInFlight = false
            scheduleDashboardRefresh(
                lastDashboardRefreshRequestAt,
                announcementRefreshPending,
                refreshRequests,
                refreshAnnouncements = true,
            )
        }
    }
}
