/*
 * Routes each activity event to scheduleDashboardRefresh with flags chosen for that event, then
 * starts any extra work the event needs. The Ref holders and the channel belong to the caller, so
 * refresh timing and pending-announcement state carry over between events.
 */
package com.github.kr328.clash

import com.github.kr328.clash.BaseActivity.Event
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.refreshProfileGroups
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlin.jvm.internal.Ref

// Reacts to activity events by scheduling dashboard refreshes and follow-up work.
@Suppress("CyclomaticComplexMethod", "LongMethod")
internal suspend fun MainActivity.dashboardRefreshRequest(
    it: Event,
    design: MainDesign,
    scope: kotlinx.coroutines.CoroutineScope,
    lastDashboardRefreshRequestAt: Ref.LongRef,
    announcementRefreshPending: Ref.BooleanRef,
    refreshRequests: Channel<Unit>,
) {
    when (it) {
        Event.ClashStart,
        Event.ClashStop,
        Event.ProfileChanged,
        Event.ProfileLoaded,
        Event.ActivityStart,
        Event.ProfileUpdateCompleted,
        Event.ServiceRecreated
        -> {
            if (it == Event.ProfileLoaded) {
                // A newly loaded profile clears the warmed groups and shown proxy details before
                // the refresh is scheduled.
                proxyRuntime.warmedGroups.clear()
                design.refreshProfileGroups(emptyMap())
            }
            scheduleDashboardRefresh(
                lastDashboardRefreshRequestAt,
                announcementRefreshPending,
                refreshRequests,
                refreshAnnouncements = it == Event.ActivityStart ||
                    it == Event.ProfileChanged ||
                    it == Event.ProfileUpdateCompleted,
            )
            if (it == Event.ProfileLoaded || it == Event.ProfileChanged) {
                // Launched rather than awaited, so the 260 ms delay in the retry does not hold up
                // this event.
                scope.launch { dashboardGlobalSelectionRetry() }
            }
            if (it == Event.ActivityStart)
                updates.refreshUpdateBadge(design)
            if (it == Event.ProfileUpdateCompleted)
                scope.launch { dashboardTunStackHint(design = design) }
        }
        // Announcement updates only reschedule the dashboard.
        Event.ReportAnnouncementUpdated ->
            scheduleDashboardRefresh(
                lastDashboardRefreshRequestAt,
                announcementRefreshPending,
                refreshRequests,
            )
        else -> Unit
    }
}
