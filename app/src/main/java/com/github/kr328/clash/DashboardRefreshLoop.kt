/*
 * Serves dashboard refresh requests one at a time. run waits on the channel and calls refresh,
 * which fetches the dashboard and reloads the announcement when the flag asks for it.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.util.showExceptionToast
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive

internal class DashboardRefreshLoop(
    private val refreshRequests: Channel<Unit>,
    private val announcementRefreshPending: Ref.BooleanRef,
    private val activity: MainActivity,
    private val design: MainDesign,
) {
    suspend fun run() {
        while (coroutineContext.isActive) {
            refreshRequests.receive()
            refresh()
            // Keep refreshing while further requests are already queued.
            while (true) {
                if (refreshRequests.tryReceive().isFailure) break
                refresh()
            }
        }
    }

    private suspend fun refresh() {
        // Reading and clearing the flag before the fetch means a request that sets it during the
        // fetch is kept for the next pass.
        val fetchAnnouncement = announcementRefreshPending.element
        announcementRefreshPending.element = false
        try {
            activity.dashboard.fetch(design)
            if (fetchAnnouncement) {
                activity.subscriptionMeta.refreshAnnouncement(design)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            design.showExceptionToast(e)
        }
    }
}
