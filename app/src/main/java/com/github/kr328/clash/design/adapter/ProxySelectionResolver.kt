/*
 * Answers the proxy picker's questions about a profile's nodes: whether a choice goes to the
 * engine, and the delay to show for a node (the engine's, else one measured without it).
 */
package com.github.kr328.clash.design.adapter

import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.service.model.Profile
import java.util.UUID

class ProxySelectionResolver(private val binder: ProxyNodeRowBinder) {
    /** Whether the engine holds [profile]'s nodes, so a choice is patched into it. */
    fun useEngineFor(profile: Profile): Boolean = profile.active

    /** The groups [profile]'s card shows: the engine's, when it holds the profile; else none. */
    fun effectiveGroupsForProfile(profile: Profile): List<String> =
        if (useEngineFor(profile)) binder.adapter.proxyDetails.keys.toList() else emptyList()

    /** The delay of [proxy] in profile [uuid], -1 when unknown. */
    fun resolveProxyDelay(uuid: UUID, proxy: Proxy): Int =
        ProxyDelayLookup(binder, uuid, LinkedHashSet<String>(), 0)
            .invoke(proxy) as Int
}
