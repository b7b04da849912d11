/*
 * One open connection as the engine tracks it: where it goes (metadata), the rule that matched,
 * the proxy chain it took, bytes moved and when it started (an RFC 3339 time).
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ConnectionTracker(
    @JvmField val id: String,
    val metadata: Metadata? = null,
    val upload: Long = 0,
    val download: Long = 0,
    val start: String = "",
    val chains: List<String> = emptyList(),
    val providerChains: List<String> = emptyList(),
    val rule: String = "",
    val rulePayload: String = "",
) {
    /**
     * Addressing of the connection; blank where the engine does not know a value.
     */
    @Serializable
    data class Metadata(
        val network: String = "",
        val host: String = "",
        val sniffHost: String = "",
        val destinationIP: String = "",
        val destinationPort: String = "",
        val remoteDestination: String = "",
        val process: String = "",
        val uid: Int = 0,
    )
}
