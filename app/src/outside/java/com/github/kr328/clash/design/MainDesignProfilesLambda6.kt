/*
 * Sends three-argument profile callbacks to MainDesign channels as Triples, and classId picks the
 * channel. Ids 0 and 2 send a proxy choice on patchHomeProxyRequests, and 1 and 4 send a node ping
 * on proxyPingNodeRequests. Id 3 and any other id send a query on profileProxyYamlRequests. All
 * three arguments are cast before sending, so an argument of the wrong type throws and nothing is
 * sent. trySend never suspends, so the caller never waits for a receiver.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.Profile

internal class MainDesignProfilesLambda6(
    private val design: MainDesign,
    private val classId: Int,
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (classId) {
        0 -> {
            val p = p1 as Profile
            val group = p2 as String
            val proxyName = p3 as String
            design.patchHomeProxyRequests.trySend(Triple(p, group, proxyName))
            Unit
        }
        1 -> {
            val profile = p1 as Profile
            val groupName = p2 as String
            val proxyName = p3 as String
            design.proxyPingNodeRequests.trySend(Triple(profile, groupName, proxyName))
            Unit
        }
        2 -> {
            val p = p1 as Profile
            val group = p2 as String
            val proxyName = p3 as String
            design.patchHomeProxyRequests.trySend(Triple(p, group, proxyName))
            Unit
        }
        3 -> {
            val profile = p1 as Profile
            val groupName = p2 as String
            // The third element here is a query rather than a proxy name, but the Triple has the
            // same shape, so receivers can tell the two apart only by channel.
            val query = p3 as String
            design.profileProxyYamlRequests.trySend(Triple(profile, groupName, query))
            Unit
        }
        4 -> {
            val profile = p1 as Profile
            val groupName = p2 as String
            val proxyName = p3 as String
            design.proxyPingNodeRequests.trySend(Triple(profile, groupName, proxyName))
            Unit
        }
        else -> {
            val profile = p1 as Profile
            val groupName = p2 as String
            val query = p3 as String
            design.profileProxyYamlRequests.trySend(Triple(profile, groupName, query))
            Unit
        }
    }
}
