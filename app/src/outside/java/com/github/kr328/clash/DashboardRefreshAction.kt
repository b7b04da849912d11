/*
 * Forwards a bare refresh signal to scheduleDashboardRefresh, passing the shared request
 * timestamp, pending-announcement flag and request channel that other actions also use.
 */
package com.github.kr328.clash

import kotlinx.coroutines.channels.Channel

internal class DashboardRefreshAction(
    private val lastDashboardRefreshRequestAt: kotlin.jvm.internal.Ref.LongRef,
    private val announcementRefreshPending: kotlin.jvm.internal.Ref.BooleanRef,
    private val refreshRequests: Channel<Unit>,
) {
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") unit: Unit) {
        scheduleDashboardRefresh(
            lastDashboardRefreshRequestAt,
            announcementRefreshPending,
            refreshRequests,
        )
    }
}
