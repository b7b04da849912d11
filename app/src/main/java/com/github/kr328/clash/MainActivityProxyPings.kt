/*
 * The dashboard's ping requests: a ping of every node of the active profile, and a ping of one
 * node, both run by the activity's proxy runtime.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.coroutineScope

/**
 * Pings the nodes of every group of the active imported profile: through the engine from the
 * `GLOBAL` group, which holds every group and node, or from the profile's groups when the engine
 * does not run. Does nothing when no imported profile is active.
 */
internal suspend fun MainActivity.healthCheckActiveProfileGroups(design: MainDesign) {
    val profile = withProfile { queryActive() }?.takeIf { it.imported } ?: return
    val groups = withProfile { readOfflineGroups(profile) }
    coroutineScope {
        proxyRuntime.pingProfileNodes(this, design, profile, "GLOBAL", groups.keys.toList(), "") {}
    }
}

/** Pings the node of a (profile, group, node) request and marks it pending until it has a result. */
internal suspend fun MainActivity.pingProxyNode(design: MainDesign, node: Triple<com.github.kr328.clash.service.model.Profile, String, String>) {
    val (prof, group, name) = node
    design.pendingPingNodes += name
    runDashboardSingleNode(this, design, prof, group, name)
}
