/*
 * Launches a coroutine that refreshes the dashboard's view of one profile and then asks for a
 * dashboard refresh, passing on the shared timestamp, pending flag and request channel.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

private fun CoroutineScope.dashboardProfileRefresh(
    profile: Profile,
    activity: MainActivity,
    design: MainDesign,
    lastDashboardRefreshRequestAt: Ref.LongRef,
    announcementRefreshPending: Ref.BooleanRef,
    refreshRequests: Channel<Unit>,
) {
    launch {
        withProfile {
            updateProfileDashboard(profile, activity, design)
        }

        // Both steps run in order in one coroutine, so a refresh is requested only after the
        // profile update has returned.
        scheduleDashboardRefresh(
            lastDashboardRefreshRequestAt,
            announcementRefreshPending,
            refreshRequests,
        )
    }
}
