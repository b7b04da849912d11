/*
 * Forwards a batch ping of the named nodes in a group, with the given test URL, to the activity's
 * proxy runtime.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlin.jvm.internal.Ref

internal suspend fun runDashboardPing(
    scope: CoroutineScope,
    activity: MainActivity,
    design: MainDesign,
    prof: Profile,
    group: String,
    names: List<String>,
    url: String,
    lastDashboardRefreshRequestAt: Ref.LongRef,
    announcementRefreshPending: Ref.BooleanRef,
    refreshRequests: Channel<Unit>,
) {
     // The last argument is a callback that schedules a dashboard refresh through the shared
     // timestamp, pending flag and channel.
     activity.proxyRuntime.pingProfileNodes(
         scope,
         design,
         prof,
         group,
         names,
         url,
         { scheduleDashboardRefresh(lastDashboardRefreshRequestAt, announcementRefreshPending, refreshRequests) }
     )
}
