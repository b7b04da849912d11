package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

/**
 * The desync preset catalog: TCP and UDP presets plus the skipped ones.
 */
@Serializable
data class DesyncPresetCatalog(
    val catalogVersion: String,
    val defaultTcp: String,
    val autoTcp: List<String> = emptyList(),
    val tcp: List<DesyncPreset>,
    val udp: List<DesyncPreset>,
    val skipped: List<DesyncSkippedPreset> = emptyList(),
)
