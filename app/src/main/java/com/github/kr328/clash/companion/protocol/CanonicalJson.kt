/*
 * Writes a JSON object as stable text: object keys sorted at every level, no whitespace. Two
 * equal objects always give the same text, so the event hub can compare status snapshots and
 * the wire format does not depend on map order.
 */
package com.github.kr328.clash.companion.protocol

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object CanonicalJson {
    /** The canonical text of [value]. */
    fun encode(value: JsonObject): String = Json.encodeToString(JsonElement.serializer(), sorted(value))

    private fun sorted(value: JsonElement): JsonElement = when (value) {
        is JsonObject -> JsonObject(value.entries.sortedBy { it.key }.associateTo(LinkedHashMap()) { it.key to sorted(it.value) })
        is JsonArray -> JsonArray(value.map { sorted(it) })
        else -> value
    }
}
