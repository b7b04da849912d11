/*
 * Serializable record naming a skipped preset, its kind, and the reason text.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DesyncSkippedPreset(
    val kind: String,
    val name: String,
    val reason: String,
)
