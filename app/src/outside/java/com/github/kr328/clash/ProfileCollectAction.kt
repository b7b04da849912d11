/*
 * Updates a profile with progress shown, then re-syncs subscription metadata and the announcement
 * off the main thread, and schedules a dashboard refresh through the shared timestamp, pending
 * flag and request channel.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.util.updateProfileWithProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ProfileCollectAction(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
    private val design: MainDesign,
    private val lastDashboardRefreshRequestAt: kotlin.jvm.internal.Ref.LongRef,
    private val announcementRefreshPending: kotlin.jvm.internal.Ref.BooleanRef,
    private val refreshRequests: Channel<Unit>,
) {
    suspend operator fun invoke(profile: com.github.kr328.clash.service.model.Profile) {
        // Update the profile, then refresh subscription metadata in the background
        // and schedule a dashboard refresh.
        scope.launch {
            // Update failures are swallowed, so the metadata sync and the dashboard refresh still
            // run.
            runCatching { updateProfileWithProgress(activity.themedContext, profile.uuid) }
            // This child job runs concurrently, so the dashboard refresh below is scheduled
            // without waiting for the sync.
            launch(Dispatchers.IO) {
                activity.uiStore.subscriptionMetadataLastFetch = 0L
                runCatching { activity.subscriptionMeta.syncSubscriptionMetadata() }
                // The announcement is refreshed on the main thread after the sync attempt, even
                // when that attempt failed.
                withContext(Dispatchers.Main) {
                    activity.subscriptionMeta.refreshAnnouncement(design)
                }
            }
            scheduleDashboardRefresh(
                lastDashboardRefreshRequestAt,
                announcementRefreshPending,
                refreshRequests,
            )
        }
    }
}
