/*
 * Warms up the auto-selecting groups under a root group at most once per root. Kept groups are
 * URLTest, Fallback or LoadBalance groups, or groups whose name hints at auto selection. Their
 * details are refreshed and patched into the main design, and then each kept group is
 * health-checked in parallel.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.patchProxyDetails
import com.github.kr328.clash.util.withClash

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

internal suspend fun MainProxyRuntime.warmUpGroupSubtreeOf(
    scope: CoroutineScope,
    rootGroup: String,
): Set<String> {
    // A blank root, or one already in warmedGroups, returns an empty set without doing any work.
    if (rootGroup.isBlank() || !warmedGroups.add(rootGroup)) return emptySet()
    waitForProxyEngineReady()
    // An empty group tree falls back to the root alone.
    val groups = collectRuntimeGroupTree(rootGroup).ifEmpty { setOf(rootGroup) }
        .filter { group ->
            val proxyGroup = runCatching {
                // A group whose query fails is dropped.
                withClash { queryProxyGroup(group, ProxySort.Default) }
            }.getOrNull() ?: return@filter false
            proxyGroup.type == Proxy.Type.URLTest ||
                proxyGroup.type == Proxy.Type.Fallback ||
                proxyGroup.type == Proxy.Type.LoadBalance ||
                group.lowercase().let { name ->
                    "auto" in name || "url-test" in name ||
                        "best" in name || "fast" in name ||
                        "авто" in name || "лучш" in name || "быстр" in name
                }
        }
        .toSet()
    if (groups.isEmpty()) return emptySet()
    refreshRuntimeGroupDetails(groups).takeIf { it.isNotEmpty() }?.let { patch ->
        (activity.design as MainDesign?)?.patchProxyDetails(patch)
    }
    // Waits for every launched check before returning the kept groups.
    groups.map { group -> scope.launch { runPerProxyHealthCheck(group, "") } }.joinAll()
    return groups
}
