/*
 * Describes one setting with its type, current value, allowed options and optional label.
 * rejectValue checks a proposed JSON value against the type, and toJson writes the setting out.
 */
package com.github.kr328.clash.companion.protocol

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

data class Setting(
    val key: String,
    val type: String,
    val value: JsonPrimitive,
    val options: List<String>,
    val label: String?
) {
    /**
     * Returns null when the value fits, otherwise an error message. For example, with type "bool",
     * JSON true passes but the string "true" fails. An "enum" with no options rejects every value.
     */
    fun rejectValue(value: JsonElement): String? = when (type) {
        "bool" ->
            if (value is JsonPrimitive && !value.isString && value.booleanOrNull != null) {
                null
            } else {
                "value of $key must be a boolean"
            }
        "enum" ->
            if (value is JsonPrimitive && value.isString && value.content in options) {
                null
            } else {
                "value of $key must be one of ${options.joinToString(", ")}"
            }
        else -> "setting $key has an unknown type"
    }

    fun toJson(): JsonObject = buildJsonObject {
        put("key", key)
        // The label is omitted when null or empty, and options are omitted when the list is empty.
        label?.takeIf { it.isNotEmpty() }?.let { put("label", it) }
        if (options.isNotEmpty()) {
            putJsonArray("options") {
                options.forEach { add(JsonPrimitive(it)) }
            }
        }
        put("type", type)
        put("value", value)
    }
}
