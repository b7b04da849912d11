/*
 * Stores a profile's chosen services, custom domains and preset ids, turns them into a normalised
 * DesyncConfigRequest, and decodes the stored JSON form leniently.
 */
package com.github.kr328.clash.service.model

import com.github.kr328.clash.core.model.DesyncConfigRequest
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class DesyncProfileSettings(
    val services: List<String> = DEFAULT_SERVICES,
    val customDomains: List<String> = emptyList(),
    val strategyPresetId: String = "",
    val udpPresetId: String = "",
) {
    /**
     * Trims each entry, drops empty ones and removes duplicates while keeping first-seen order, so
     * [" youtube", "youtube", ""] becomes ["youtube"]; the preset ids are only trimmed.
     */
    fun toRequest(): DesyncConfigRequest = DesyncConfigRequest(
        services = services.map { it.trim() }.filter { it.isNotEmpty() }.distinct(),
        customDomains = customDomains.map { it.trim() }.filter { it.isNotEmpty() }.distinct(),
        strategyPresetId = strategyPresetId.trim(),
        udpPresetId = udpPresetId.trim(),
    )

    /** The stored JSON form, as [decode] reads it back. */
    fun encode(): String = json.encodeToString(serializer(), this)

    companion object {
        val DEFAULT_SERVICES = listOf("youtube", "discord")

        internal val json = Json { ignoreUnknownKeys = true }

        // Returns null for a missing, blank or undecodable value.
        fun decode(encoded: String?): DesyncProfileSettings? = encoded?.takeIf { it.isNotBlank() }?.let {
            // Unknown keys are ignored, so stored JSON with extra fields still decodes.
            runCatching { json.decodeFromString<DesyncProfileSettings>(it) }.getOrNull()
        }
    }
}
