/*
 * Turns a provider list into a JSON object with a single "providers" array, one object per
 * provider in list order, each holding that provider's fields.
 */
package com.github.kr328.clash.companion.protocol

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

data class ProviderList(val providers: List<ProviderInfo>) {
    fun toJson(): JsonObject = buildJsonObject {
        putJsonArray("providers") {
            providers.forEach { provider ->
                add(
                    buildJsonObject {
                        // Keys are written in alphabetical order.
                        put("count", provider.count)
                        put("kind", provider.kind)
                        put("name", provider.name)
                        put("updatedAt", provider.updatedAt)
                        // When usage is null the key is left out, not written as JSON null.
                        provider.usage?.let { put("usage", it.toJson()) }
                        put("vehicle", provider.vehicle)
                    },
                )
            }
        }
    }

    companion object
}
