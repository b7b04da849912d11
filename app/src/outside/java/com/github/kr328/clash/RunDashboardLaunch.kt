/*
 * Starts a selection coroutine for a dashboard request and keeps its Job in a shared reference, so
 * this path has at most one selection in flight at a time.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

private fun runDashboardLaunch(
    request: Triple<Profile, String, String>,
    homeProxyPatchJob: Ref.ObjectRef<Job?>,
    scope: CoroutineScope,
    activity: MainActivity,
    design: MainDesign,
    lastDashboardRefreshRequestAt: Ref.LongRef,
    announcementRefreshPending: Ref.BooleanRef,
    refreshRequests: Channel<Unit>,
    proxyDetailRequests: Channel<Pair<Profile, String>>,
) {
    val (prof, group, proxy) = request
    // Cancelling the previous job first means that after rapid taps only the latest choice keeps
    // running, and an earlier one stops at its next suspension point.
    homeProxyPatchJob.element?.cancel()
    homeProxyPatchJob.element = scope.launch {
        runDashboardSelection(activity, proxy, design, prof, group, lastDashboardRefreshRequestAt, announcementRefreshPending, refreshRequests, proxyDetailRequests)
    }
}
