/*
 * The ping-all callback of the node picker: wraps (profile, group, node names, test URL) in
 * MainDesign.PingAllRequest and sends it on profilePingAllRequests.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.Profile

internal class PingAllCallback(
    private val design: MainDesign,
    private val classId: Int,
) : Function4<Any?, Any?, List<*>, String?, Unit> {
    /**
     * Each branch casts the arguments the same way and sends one PingAllRequest, so any classId
     * gives the same request.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: List<*>, p4: String?) = when (classId) {
        0 -> {
            // p1 must be a Profile and p2 a String, or a ClassCastException is thrown before
            // anything is sent.
            val profile = p1 as Profile
            val groupName = p2 as String
            // The generic cast checks only that p3 is a List, not its elements; a non-String
            // element fails later, when it is read as a String.
            @Suppress("UNCHECKED_CAST")
            val proxyNames = p3 as List<String>
            // A null test URL is passed through unchanged.
            val pingTestUrl = p4
            // trySend never suspends, so this callback returns at once, whether or not the request
            // could be queued.
            design.profilePingAllRequests.trySend(
                MainDesign.PingAllRequest(
                    profile = profile,
                    groupName = groupName,
                    proxyNames = proxyNames,
                    pingTestUrl = pingTestUrl,
                ),
            )
            Unit
        }
        else -> {
            val profile = p1 as Profile
            val groupName = p2 as String
            @Suppress("UNCHECKED_CAST")
            val proxyNames = p3 as List<String>
            val pingTestUrl = p4
            design.profilePingAllRequests.trySend(
                MainDesign.PingAllRequest(
                    profile = profile,
                    groupName = groupName,
                    proxyNames = proxyNames,
                    pingTestUrl = pingTestUrl,
                ),
            )
            Unit
        }
    }
}
