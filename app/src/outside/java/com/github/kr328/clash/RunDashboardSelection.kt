/*
 * Applies a dashboard proxy choice in one of two ways, depending on whether the service reports it
 * is running. When it is running, the choice is switched live and a detail refresh for the group
 * is queued. Otherwise the choice is written into the stored profile selection, and a dashboard
 * refresh is scheduled through the shared timestamp, pending flag and channel.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal suspend fun runDashboardSelection(
    activity: MainActivity,
    proxy: String,
    design: MainDesign,
    profile: Profile,
    group: String,
    lastDashboardRefreshRequestAt: Ref.LongRef,
    announcementRefreshPending: Ref.BooleanRef,
    refreshRequests: Channel<Unit>,
    proxyDetailRequests: Channel<Pair<Profile, String>>,
) {
    // The running check runs on the IO dispatcher, and its result is published to
    // Remote.broadcasts before either branch runs.
    val isRunning = withContext(Dispatchers.IO) { activity.runningNow() }
    Remote.broadcasts.clashRunning = isRunning
    if (isRunning) {
        design.markProxySelectionPending(profile, group, proxy)
        val switched = applyUserProxySelection(activity, profile.uuid, group, proxy, false) { design.useNowChain() }
        if (!switched) {
            design.showToast(R.string.proxy_switch_selector_failed, ToastDuration.Long)
        }
        if (group.isNotBlank()) {
            // trySend does not suspend, so if the channel cannot accept the pair, the detail
            // request is dropped.
            proxyDetailRequests.trySend(Pair(profile, group))
        }
    } else {
        // While not running, "sub<N>" entries are not stored as a selection; only a refresh is scheduled
        if (proxy.matches(Regex("^sub\\d+$", RegexOption.IGNORE_CASE))) {
            scheduleDashboardRefresh(lastDashboardRefreshRequestAt, announcementRefreshPending, refreshRequests)
            return
        }
        design.markProxySelectionPending(profile, group, proxy)
        withProfile { patchSelection(profile.uuid, group, proxy) }
        activity.uiStore.proxyLastGroup = group
        scheduleDashboardRefresh(lastDashboardRefreshRequestAt, announcementRefreshPending, refreshRequests)
    }
}
