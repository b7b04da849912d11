/*
 * Handles the choice of a proxy group. It records the group as the last one used and queues a
 * detail request for non-blank names. Then, in the background, it warms up the group's subtree and
 * patches the refreshed node details into the design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

private fun MainActivity.selectProxyGroup(
    scope: CoroutineScope,
    proxyDetailRequests: Channel<Pair<Profile, String>>,
    design: MainDesign?,
    request: Pair<Profile, String>,
) {
    val (profile, groupName) = request
    uiStore.proxyLastGroup = groupName
    // Blank names are still stored but never queued. trySend does not suspend, so a request the
    // channel cannot take is dropped.
    if (groupName.isNotBlank()) {
        proxyDetailRequests.trySend(profile to groupName)
    }
    scope.launch {
        try {
            val nodeNames = proxyRuntime.warmUpGroupSubtreeOf(scope, groupName)
            if (nodeNames.isEmpty()) return@launch
            val snapshots = proxyRuntime.refreshRuntimeGroupDetails(nodeNames)
            if (snapshots.isNotEmpty()) {
                design?.patchProxyDetails(snapshots)
            }
        } catch (e: CancellationException) {
            // Rethrowing cancellation keeps the coroutine cancellable despite the catch-all below.
            throw e
        } catch (e: Exception) {
            // Refreshing group details is best effort; failures are ignored.
        }
    }
}
