/*
 * Switches the dashboard's tunnel mode to Rule. It uses the shared refresh timestamp, pending flag
 * and request channel to queue a dashboard refresh.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel

class ApplyRuleTunnelMode(
    private val activity: MainActivity,
    private val design: MainDesign,
    private val lastDashboardRefreshRequestAt: Ref.LongRef,
    private val announcementRefreshPending: Ref.BooleanRef,
    private val refreshRequests: Channel<Unit>,
) {
    suspend fun run() {
        // The lambda goes to patchTunnelMode, which decides when the refresh is scheduled.
        activity.dashboard.patchTunnelMode(design, TunnelState.Mode.Rule) {
            scheduleDashboardRefresh(
                lastDashboardRefreshRequestAt,
                announcementRefreshPending,
                refreshRequests,
            )
        }
    }
}
