/*
 * Serializable proxy status record; only name and desync are required, and the other fields take
 * their defaults when missing from input.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class DesyncProxyStatus(
    val name: String,
    val provider: String = "",
    val alive: Boolean = false,
    val desync: JsonObject,
    val dnsFallbacks: Long? = null,
    val udpDiagnostics: JsonObject? = null
)
