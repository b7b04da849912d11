/*
 * Turns a list of ActionInfo entries into one JSON object with an "actions" array. Each entry
 * becomes an object with its id and, when present, its label.
 */
package com.github.kr328.clash.companion.protocol

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

data class ActionList(val actions: List<ActionInfo>) {
    /**
     * Entries keep list order and duplicates are kept, so an empty list yields {"actions":[]}, and
     * an action with a null label yields {"id":"x"}.
     */
    fun toJson(): JsonObject = buildJsonObject {
        put("actions", buildJsonArray {
            actions.forEach { action ->
                add(buildJsonObject {
                    put("id", action.id)
                    // An empty label is left out, like a missing one
                    action.label?.takeIf { it.isNotEmpty() }?.let { put("label", it) }
                })
            }
        })
    }

    companion object
}
