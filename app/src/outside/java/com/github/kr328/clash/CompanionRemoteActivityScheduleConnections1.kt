package com.github.kr328.clash

import com.github.kr328.clash.design.model.RemoteSection
import kotlinx.coroutines.delay

/** Refreshes the connections section at most once per second. */
internal suspend fun CompanionRemoteActivity.scheduleConnections1() {
    // Example: fetched 300 ms ago gives wait 700; fetched over a second ago gives a negative wait
    // and no delay.
    val wait = 1000L - (System.currentTimeMillis() - lastConnectionsFetch)
    if (wait > 0L) {
        delay(wait)
    }
    showSection(RemoteSection.Connections)
}
