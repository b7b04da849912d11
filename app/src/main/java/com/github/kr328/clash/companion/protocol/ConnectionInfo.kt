/*
 * Holds one connection's id, host, network, process, matched rule, proxy chain, upload and
 * download counts and start value.
 */
package com.github.kr328.clash.companion.protocol

data class ConnectionInfo(
    val id: String,
    val host: String,
    val network: String,
    val process: String,
    val rule: String,
    val chains: List<String>,
    val upload: Long,
    val download: Long,
    val start: Long,
)
