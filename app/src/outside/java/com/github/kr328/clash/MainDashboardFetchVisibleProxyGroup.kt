/*
 * Fills the dashboard's empty proxy-group list. For the same active profile it reuses the cached
 * list; otherwise it loads group previews and transports from the running engine, or from the
 * stored profile when the engine is stopped. Nodes whose market id is outside the profile's
 * reachable set are dropped before the result is shown and cached. Each call bumps
 * fetchVisibleProxyGroupToken, and every write to the view is gated on the token still matching.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainDashboard.fetchVisibleProxyGroup(design: MainDesign) {
    val activeUuid = profileManager.queryActive()?.uuid
    // The counter is bumped before the early exits, so even a call that returns at once makes any
    // older call still in flight stale.
    val requestToken = ++fetchVisibleProxyGroupToken

    if (
        activeUuid == null ||
        design.proxyGroup.proxyView.totalItemCount > 0
    ) {
        return
    }

    // Cache hit: this is the profile shown last time, so all fetching is skipped.
    if (activeUuid == lastProxyGroupProfileUuid && lastProxyGroupItems.isNotEmpty()) {
        if (
            requestToken == fetchVisibleProxyGroupToken &&
            design.proxyGroup.proxyView.totalItemCount == 0
        ) {
            design.showProxyGroup(lastProxyGroupItems, lastProxyGroupState)
        }
        return
    }

    val proxyGroups = try {
        withContext(Dispatchers.IO) {
            val status = fetchVisibleProxyGroupStatus() ?: return@withContext emptyList()

            if (status.running) {
                clashManager.queryProxyGroupPreview(excludeNotSelectable = activity.uiStore.proxyExcludeNotSelectable)
            } else {
                // Offline: read the preview from the stored profile; may throw.
                val uuid = activeUuid
                fetchOfflinePreviewByProfile(profileManager, uuid)
            }
        }
    } catch (e: Exception) {
        if (requestToken == fetchVisibleProxyGroupToken) {
            design.showProxyGroupLoadError()
        }
        return
    }

    // Another call may have started, or the view may have been filled, while the preview loaded.
    if (requestToken != fetchVisibleProxyGroupToken || design.proxyGroup.proxyView.totalItemCount > 0) {
        return
    }

    // Example: groups [a, b] and [b, " "] give nodeNames [a, b]; the linked set keeps first-seen
    // order and drops blanks and duplicates.
    val nodeNames = proxyGroups.flatMapTo(linkedSetOf()) { group ->
        group.proxies.mapNotNull { proxyName -> proxyName.takeIf(String::isNotBlank) }
    }.toList()

    val fetchedTransports = if (nodeNames.isEmpty()) {
        emptyMap()
    } else {
        try {
            withContext(Dispatchers.IO) {
                val status = fetchVisibleProxyGroupStatus() ?: return@withContext emptyMap()
                if (status.running) {
                    clashManager.queryProxyTransport(nodeNames)
                } else {
                    fetchTransportInfoByProfile(profileManager, activeUuid)
                }
            }
        } catch (_: Exception) {
            emptyMap()
        }
    }

    // An empty result, whether from no nodes or a failed query, falls back to the transports shown
    // last.
    val transports = if (fetchedTransports.isEmpty()) lastProxyTransports else fetchedTransports

    // Fetch which nodes are reachable for this profile
    val reachable = try {
        withContext(Dispatchers.IO) {
            profileManager.getReachableNodesForProfile(activeUuid)
        }
    } catch (_: Exception) {
        emptySet()
    }

    // Filter out proxies whose market is not in the reachable set;
    // proxies without a market id are kept.
    var result: List<MainDesign.ProxyGroup>
    // If the reachable lookup fails or comes back empty, no filtering happens and every group is
    // kept as fetched.
    if (reachable.isNotEmpty()) {
        result = proxyGroups.map { group ->
            val filteredProxies = group.proxies.filter { proxyName ->
                val label = ProxyNameParser.buildDisplayLabel(
                    proxyName, group.all,
                    transports[proxyName]?.let { it.udp to it.transport }
                )
                extractMarketId(label, null)?.let { it in reachable } ?: true
            }
            MainDesign.ProxyGroup(group.name, group.type, filteredProxies, group.now)
        }.filter { it.proxies.isNotEmpty() } // drop empty groups
    } else {
        result = proxyGroups
    }

    withContext(Dispatchers.Main) {
        // The cache is written only when the list is actually shown, so a paused or stale call
        // leaves it untouched.
        if (resumed && requestToken == fetchVisibleProxyGroupToken) {
            design.showProxyGroup(result, transports)
            lastProxyGroupProfileUuid = activeUuid
            lastProxyGroupItems = result
            lastProxyGroupState = transports
        }
    }
}
