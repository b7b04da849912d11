/*
 * Paces the connections view against lastConnectionsFetch by suspending the coroutine instead of
 * blocking a thread.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.model.RemoteSection
import kotlinx.coroutines.delay

/** Waits until at least one second has passed since the last connections fetch, then shows the connections section. */
internal suspend fun CompanionRemoteActivity.scheduleConnections() {
    // Example: a fetch made 300 ms ago gives a 700 ms wait.
    val wait = 1000L - (System.currentTimeMillis() - lastConnectionsFetch)
    if (wait > 0) delay(wait)
    showSection(RemoteSection.Connections)
}
