/*
 * Serializable request listing services, custom domains, strategy and UDP preset ids and an
 * optional QUIC flag; only services is required when decoding, since the other fields have
 * defaults.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DesyncConfigRequest(
    val services: List<String>,
    val customDomains: List<String> = emptyList(),
    val strategyPresetId: String = "",
    val udpPresetId: String = "",
    val rejectQuic: Boolean? = null,
)
