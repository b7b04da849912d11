/*
 * Turns a status record into a kotlinx JSON object and nests a nullable Summary only when it
 * carries data. Callers build a Status and then call toJson, which writes its keys in a fixed
 * order.
 */
package com.github.kr328.clash.companion.protocol

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

data class Status(
    val app: String,
    val capabilities: List<String>,
    val id: String,
    val name: String,
    val power: String,
    val ver: Int,
    val summary: Summary?,
) {
    fun toJson(): JsonObject = buildJsonObject {
        put("app", app)
        // Each capability becomes a JSON string, and an empty list still gives an empty array
        // rather than dropping the key.
        put("capabilities", JsonArray(capabilities.map { JsonPrimitive(it) }))
        put("id", id)
        put("name", name)
        put("power", power)
        // Summary is only written when at least one of its fields is non-empty;
        // empty fields are left out of it.
        summary?.takeIf { s ->
            listOf(s.mode, s.profile, s.proxy, s.appVersion, s.coreVersion).any { !it.isNullOrEmpty() }
        }?.let { s ->
            put("summary", buildJsonObject {
                // Nested keys come out as appVersion, coreVersion, mode, profile, proxy, whatever
                // the order of the check above.
                s.appVersion?.takeIf { it.isNotEmpty() }?.let { put("appVersion", it) }
                s.coreVersion?.takeIf { it.isNotEmpty() }?.let { put("coreVersion", it) }
                s.mode?.takeIf { it.isNotEmpty() }?.let { put("mode", it) }
                s.profile?.takeIf { it.isNotEmpty() }?.let { put("profile", it) }
                s.proxy?.takeIf { it.isNotEmpty() }?.let { put("proxy", it) }
            })
        }
        // This is written after summary, so ver is always the last key.
        put("ver", ver)
    }
}
