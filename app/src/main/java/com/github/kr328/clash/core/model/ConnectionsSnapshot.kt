/*
 * The engine's open connections at one moment, with the session's total bytes up and down and the memory it uses.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ConnectionsSnapshot(
    val uploadTotal: Long = 0,
    val downloadTotal: Long = 0,
    val connections: List<ConnectionTracker> = emptyList(),
    val memory: Long = 0,
)
