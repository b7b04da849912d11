/*
 * Turns a PingAllRequest from the design into a launched coroutine that runs the batch ping, so
 * the caller returns at once.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

private fun runDashboardPingCollector(
    scope: CoroutineScope,
    activity: MainActivity,
    design: MainDesign,
    lastDashboardRefreshRequestAt: Ref.LongRef,
    announcementRefreshPending: Ref.BooleanRef,
    refreshRequests: Channel<Unit>,
    request: com.github.kr328.clash.design.MainDesign.PingAllRequest,
) {
    scope.launch {
        // Passing this hands the runtime the launched coroutine's own scope rather than the outer
        // scope.
        runDashboardPing(this, activity, design, request.profile, request.group, request.proxyNames, request.testUrl, lastDashboardRefreshRequestAt, announcementRefreshPending, refreshRequests)
    }
}
