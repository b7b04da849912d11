/*
 * Builds a JSON reply from a list of Delay entries, giving a "delays" array and an "ok" flag.
 */
package com.github.kr328.clash.companion.protocol

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

data class DelayResponse(val delays: List<Delay>) {
    fun toJson(): JsonObject = buildJsonObject {
        put("delays", buildJsonArray {
            delays.forEach { delay ->
                add(buildJsonObject { put("delay", delay.delay); put("name", delay.name) })
            }
        })
        // The flag is set to true in every case, even when delays is empty.
        put("ok", true)
    }

    companion object
}
