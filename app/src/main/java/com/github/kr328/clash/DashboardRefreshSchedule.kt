/*
 * Queues a dashboard refresh on the shared request channel. The channel is conflated, so a burst
 * of requests collapses into one refresh; an announcement request marks the shared pending flag so
 * the refresh loads it too.
 */
package com.github.kr328.clash

import android.os.SystemClock
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel

/**
 * Sends a refresh to [refreshRequests] and records its elapsed-realtime in
 * [lastDashboardRefreshRequestAt]; [refreshAnnouncements] sets [announcementRefreshPending].
 */
internal fun scheduleDashboardRefresh(
    lastDashboardRefreshRequestAt: Ref.LongRef,
    announcementRefreshPending: Ref.BooleanRef,
    refreshRequests: Channel<Unit>,
    refreshAnnouncements: Boolean = false,
) {
    if (refreshAnnouncements) {
        announcementRefreshPending.element = true
    }
    lastDashboardRefreshRequestAt.element = SystemClock.elapsedRealtime()
    refreshRequests.trySend(Unit)
}
