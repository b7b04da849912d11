/*
 * A kotlinx-serializable, immutable report of feature flags and mechanism strings for one OS,
 * grouped into nested Disorder, Ack and AutoTtl records, with an optional Probe result that reuses
 * the Disorder and Ack shapes.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input: they get empty maps, a null probe, empty
 * strings, and true for static.
 */
@Serializable
data class DesyncCapabilities(
    val os: String,
    val fakeTcp: Boolean,
    val fakeUdp: Boolean,
    val ttlControl: Boolean,
    val disorder: Disorder,
    val oob: Boolean,
    val ack: Ack,
    val autoTtl: AutoTtl,
    val unsupported: Map<String, String> = emptyMap(),
    val conditional: Map<String, String> = emptyMap(),
    val probed: Probe? = null,
    val libraryVersion: String = "",
    val static: Boolean = true,
    val note: String = "",
) {
    @Serializable
    data class Disorder(
        val supported: Boolean,
        val mechanism: String,
        val observed: Boolean,
        val reliable: Boolean,
    )

    @Serializable
    data class Ack(
        val mechanism: String,
        val sent: Boolean,
        val acked: Boolean,
        val reliable: Boolean,
    )

    @Serializable
    data class AutoTtl(
        val mechanism: String,
        val ipv4: Boolean,
        val ipv6: Boolean,
    )

    /**
     * Every field has a default, so an empty object decodes; a missing disorder or ack stays null.
     */
    @Serializable
    data class Probe(
        val fakeTcp: Boolean = false,
        val disorder: Disorder? = null,
        val ack: Ack? = null,
        val unsupported: Map<String, String> = emptyMap(),
        val error: String = "",
    )
}
