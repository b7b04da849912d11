/*
 * Measures proxy latency for the main screen and finds which proxy groups sit under a root group.
 * It uses the running Clash engine when it is ready, and otherwise pings servers whose endpoints
 * are parsed from the profile's stored YAML. pingProfileNodes marks the profile as pinging and
 * clears its old standalone results before taking either path, and its finally block always clears
 * the pinging mark. All results reach MainDesign through patch and clear calls.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.common.util.StandalonePing
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.clearNodePingPending
import com.github.kr328.clash.design.clearStandalonePingForProfile
import com.github.kr328.clash.design.patchProxyDetails
import com.github.kr328.clash.design.patchStandalonePingResults
import com.github.kr328.clash.design.setPingingProfile
import com.github.kr328.clash.design.util.showExceptionToast
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.remote.StatusClient
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.model.ProxyGroupPreviewRow
import com.github.kr328.clash.util.TunnelModeApplier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

internal class MainProxyRuntime(internal val activity: MainActivity) {
    internal val profileLoadEpoch = AtomicInteger(0)
    /**
     * Collections.synchronizedSet synchronizes each single call; iterating over the set still
     * needs a manual lock on it.
     */
    internal val warmedGroups: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    internal suspend fun ensureGlobalSelectionSafeWithRetry(
        maxAttempts: Int = 10,
        delayMs: Long = 180L,
    ) {
        // Delegates the retry loop; by default it makes 10 attempts, 180 ms apart.
        TunnelModeApplier.ensureGlobalSelectionSafeWithRetry(
            context = activity,
            attempts = maxAttempts,
            delayMillis = delayMs,
        )
    }

    /**
     * Walks the groups depth-first from rootGroup and returns them in first-visit order, root
     * first. Example: PROXY holds the group Auto and the leaf HK1, so the result is {PROXY, Auto}.
     */
    internal suspend fun collectRuntimeGroupTree(rootGroup: String): Set<String> {
        if (rootGroup.isBlank()) return emptySet()
        // If the name lookup fails, a member is followed only when its type is marked as a group.
        val knownGroups = try {
            withClash { knownGroupNames() }
        } catch (_: Throwable) {
            emptySet()
        }
        val tree = linkedSetOf<String>()

        suspend fun visit(name: String) {
            // Checking the tree stops cycles such as A→B→A. A name is added only after its query
            // succeeds, so a failing group may be queried again.
            if (name.isBlank() || tree.contains(name)) return
            val group = runCatching { withClash { queryProxyGroup(name, ProxySort.Default) } }.getOrNull() ?: return
            tree += name
            group.proxies.forEach { proxy ->
                if (proxy.type.group || proxy.name in knownGroups) {
                    visit(proxy.name)
                }
            }
        }

        visit(rootGroup)
        return tree
    }

    internal suspend fun pingProfileNodes(
        scope: CoroutineScope,
        design: MainDesign,
        profile: Profile,
        rootGroup: String,
        proxiesInOrder: List<String>,
        testUrl: String,
        triggerGroup: () -> Unit,
    ) {
        try {
            try {
                design.setPingingProfile(profile.uuid)
                design.clearStandalonePingForProfile(profile.uuid)
                // The engine counts as ready only if the service runs and the engine reports
                // ready. Any exception means false, which selects the offline path.
                val engineReady = runCatching {
                    resolveStatusSnapshot().serviceRunning && withClash { engineReady() }
                }.getOrDefault(false)

                if (!engineReady) {
                    val groupMap = withProfile { readOfflineGroups(profile) }
                    val leafNames = collectOfflineLeafProxyNames(rootGroup, proxiesInOrder, groupMap)
                    // Each leaf gets its own IO coroutine. joinAll waits for all of them, so the
                    // finally block clears the pinging mark only after every result is in.
                    leafNames.map { name ->
                        scope.launch(Dispatchers.IO) {
                            val yaml = withProfile { readProfileYaml(profile, name) }
                            val ms = yaml?.let { StandalonePing.parseServerPortFromProxyYaml(it) }
                                ?.let { PingSingleNodeMsPing(it)() }
                            // A null result comes from missing YAML, an endpoint that cannot be
                            // parsed, or a failed ping. In each case only the node's pending
                            // marker is cleared.
                            if (ms != null) {
                                design.patchStandalonePingResults(profile.uuid, mapOf(name to ms))
                            } else {
                                design.clearNodePingPending(name)
                            }
                        }
                    }.joinAll()
                } else {
                    val activeId = withProfile { activeProfileUuid() }
                    // Calls importedProfileSync for an imported profile that is not the active one
                    // before the engine is queried.
                    if (activeId != profile.uuid && profile.imported) {
                        withProfile { importedProfileSync(profile) }
                    }
                    // Polls for up to 35 × 200 ms = 7 s, then continues even if the engine never
                    // became ready.
                    waitForProxyEngineReady()
                    val groupsToCheck = collectRuntimeGroupTree(rootGroup)
                        .ifEmpty { setOf(rootGroup).filter { it.isNotBlank() }.toSet() }
                    // Patches the details before the checks so the screen shows the current state
                    // first.
                    val currentDetails = refreshRuntimeGroupDetails(groupsToCheck)
                    if (currentDetails.isNotEmpty()) {
                        design.patchProxyDetails(currentDetails)
                    }
                    groupsToCheck.map { name ->
                        scope.launch {
                            runPerProxyHealthCheck(name, testUrl)
                        }
                    }.joinAll()
                    // Reads the groups again after every check has finished, so the new delays
                    // reach the design.
                    val details = refreshRuntimeGroupDetails(groupsToCheck)
                    if (details.isNotEmpty()) {
                        design.patchProxyDetails(details)
                    }

                    // triggerGroup runs only on the engine path, after the refreshed details are
                    // patched.
                    triggerGroup()
                }
            } catch (e: Exception) {
                design.showExceptionToast(e)
            }
        } finally {
            // Runs on success, on an exception and on cancellation alike.
            design.setPingingProfile(null)
        }
    }

    internal suspend fun pingSingleNode(
        design: MainDesign,
        profile: Profile,
        group: String,
        proxyName: String,
    ) {
        try {
            // Uses the engine only when it is ready and this profile is the active one; otherwise
            // it makes a standalone ping.
            val engineReady = runCatching {
                resolveStatusSnapshot().serviceRunning && withClash { engineReady() }
            }.getOrDefault(false)
            // This read is outside runCatching, so if it fails the catch block clears the pending
            // marker and shows a toast.
            val activeId = withProfile { activeProfileUuid() }
            Log.d("single ping: request $group / $proxyName engineReady=$engineReady active=$activeId profile=${profile.uuid}")
            if (engineReady && activeId == profile.uuid) {
                runSingleProxyHealthCheck(group, proxyName)
                // Returning here leaves cleanup to runSingleProxyHealthCheck, which clears the
                // marker only on failure.
                return
            }

            // Built-in names are compared in upper case using Locale.US. They get no ping and end
            // with their pending marker cleared.
            val builtIn = proxyName.uppercase(Locale.US) in StandalonePing.BUILTIN_NAMES
            val ms = if (builtIn) {
                null
            } else {
                val yaml = withProfile { readProfileYaml(profile, proxyName) }
                val endpoint = yaml?.let { StandalonePing.parseServerPortFromProxyYaml(it) }
                if (endpoint == null) {
                    null
                } else {
                    withContext(Dispatchers.IO) {
                        PingSingleNodeMsPing(endpoint)()
                    }
                }
            }
            if (ms != null) {
                design.patchStandalonePingResults(profile.uuid, mapOf(proxyName to ms))
            } else {
                design.clearNodePingPending(proxyName)
            }
        } catch (e: Exception) {
            design.clearNodePingPending(proxyName)
            design.showExceptionToast(e)
        }
    }

    /**
     * Queries the groups one after another. Failed queries are left out, so the map can hold fewer
     * entries than groupNames, in input order.
     */
    internal suspend fun refreshRuntimeGroupDetails(groupNames: Set<String>): Map<String, ProxyGroup> {
        if (groupNames.isEmpty()) return emptyMap()
        val details = linkedMapOf<String, ProxyGroup>()
        groupNames.forEach { name ->
            val group = runCatching { withClash { queryProxyGroup(name, ProxySort.Default) } }.getOrNull()
            if (group != null) {
                details[name] = group
            }
        }
        return details
    }

    /**
     * If StatusClient throws, the engine state is left unknown (null) and the legacy running flag
     * comes from Remote.broadcasts.
     */
    internal fun resolveStatusSnapshot(): StatusClient.StatusSnapshot = try {
        StatusClient(activity, false).statusSnapshot()
    } catch (_: Throwable) {
        StatusClient.StatusSnapshot(
            clashEngineActive = null,
            legacyVpnRunning = Remote.broadcasts.clashRunning,
        )
    }

    internal suspend fun runPerProxyHealthCheck(group: String, testUrl: String) {
        // Any Throwable from the check is swallowed, so it never reaches the coroutine launched
        // for this group.
        try {
            withClash { RunPerProxyHealthCheckPerProxy(this@MainProxyRuntime, group, testUrl)(this) }
        } catch (_: Throwable) {
        }
    }

    /** 已连接时的单节点测速；失败时清除该节点的待定态。 */
    private suspend fun runSingleProxyHealthCheck(group: String, proxyName: String) {
        // A failure is logged and then clears the node's pending marker; a success clears nothing
        // here.
        val result = runCatching {
            withClash { healthCheckSingleProxy(this, group, proxyName) }
        }.onFailure { e ->
            Log.w("single ping: $group / $proxyName threw", e)
        }
        if (result.isSuccess) return
        (activity.design as? MainDesign)?.clearNodePingPending(proxyName)
    }

    internal suspend fun waitForProxyEngineReady() {
        // Makes 35 tries, 200 ms apart, and returns silently on timeout, so callers cannot tell a
        // timeout from readiness.
        repeat(35) {
            val ready = try {
                withClash { engineReady() }
            } catch (_: Throwable) {
                false
            }
            if (ready) return
            delay(200)
        }
    }

    companion object {
        /** 解析离线/未就绪 Clash 时可测延迟的叶子节点名。 */
        fun collectOfflineLeafProxyNames(
            rootGroup: String,
            proxiesInOrder: List<String>,
            offlineGroups: Map<String, ProxyGroupPreviewRow>,
        ): List<String> {
            // seen collects the leaves in first-visit order; visited keeps each group from being
            // expanded twice, which stops cycles.
            val seen = linkedSetOf<String>()
            val visited = linkedSetOf<String>()

            fun visit(name: String) {
                if (name.isBlank()) return
                val row = offlineGroups[name]
                // Any name without a preview row is a leaf, whether it is a real node, a built-in
                // or an unknown name.
                if (row == null) {
                    seen += name
                    return
                }
                if (!visited.add(name)) return
                row.members.forEach(::visit)
            }

            // Starts from rootGroup only if it has a row. Example: G = [A, Sub] and Sub = [B, A]
            // give [A, B]. Otherwise every entry in proxiesInOrder is visited.
            if (rootGroup.isNotBlank() && offlineGroups.containsKey(rootGroup)) {
                visit(rootGroup)
            } else {
                proxiesInOrder.forEach(::visit)
            }
            return seen.toList()
        }

        /**
         * Matches exactly and is case-sensitive; any other string gives null.
         */
        internal fun parseTunnelMode(mode: String): TunnelState.Mode? = when (mode) {
            "Global" -> TunnelState.Mode.Global
            "Rule" -> TunnelState.Mode.Rule
            "Direct" -> TunnelState.Mode.Direct
            else -> null
        }
    }
}
