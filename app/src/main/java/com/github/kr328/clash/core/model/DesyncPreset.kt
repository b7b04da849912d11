package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One desync preset, with its options kept as a raw JSON object.
 */
@Serializable
data class DesyncPreset(
    val id: String,
    val name: String,
    val description: String,
    val rank: Int,
    val options: JsonObject,
)
