/*
 * Serializes the current mode together with the list of available modes into one JSON object.
 */
package com.github.kr328.clash.companion.protocol

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The current mode plus the list of available modes.
 */
data class ModeState(val mode: String, val modes: List<String>) {
    fun toJson(): JsonObject = buildJsonObject {
        put("mode", mode)
        // Each mode becomes a JSON string in list order, and duplicates are kept, so an empty list
        // gives "modes":[].
        put("modes", buildJsonArray { modes.forEach { add(JsonPrimitive(it)) } })
    }
}
