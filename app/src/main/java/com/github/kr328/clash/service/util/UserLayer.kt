/*
 * The user's own changes to a subscription profile, kept apart from the downloaded config so they
 * survive an update: relay groups, proxy chains, provider blocks, rules, tunnels, DNS and hosts,
 * the desync overlay and the config script. Stored as JSON next to the profile's config.yaml.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.service.model.RuleState
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.io.File
import java.util.UUID

/** A config script: its [source] and whether it runs ([enabled]). */
@Serializable
data class UserScript(
    val source: String,
    val enabled: Boolean = true,
)

/** The user's layer over a profile; every slot is optional and empty means "as downloaded". */
@Serializable
data class UserLayer(
    val relayGroups: List<RelayGroup> = emptyList(),
    val proxyChain: Map<String, String> = emptyMap(),
    val proxyProvidersYaml: String? = null,
    val ruleProvidersYaml: String? = null,
    val ruleState: RuleState? = null,
    val tunnels: TunnelsConfig? = null,
    val dnsHosts: DnsHostsConfig? = null,
    val desync: DesyncOverlay? = null,
    val script: UserScript? = null,
) {
    /** True when no slot holds anything. */
    fun isEmpty(): Boolean = this == UserLayer()
}

/** Loads and saves the [UserLayer] of the profiles under [importedDir] (one directory per UUID). */
class UserLayerStore(private val importedDir: File) {
    /** The layer of profile [uuid], empty when none is stored. */
    fun load(uuid: UUID): UserLayer = loadAt(File(importedDir, uuid.toString()))

    /** Stores [layer] for profile [uuid]. */
    fun save(uuid: UUID, layer: UserLayer) = saveAt(File(importedDir, uuid.toString()), layer)

    companion object {
        /** Name of the layer file inside a profile directory. */
        const val FILE_NAME = "user_layer.json"

        private val json = Json { ignoreUnknownKeys = true; encodeDefaults = false }

        /** The layer stored in profile directory [dir]; empty when missing or unreadable. */
        fun loadAt(dir: File): UserLayer {
            val file = File(dir, FILE_NAME)
            if (!file.isFile) return UserLayer()
            return runCatching { json.decodeFromString(UserLayer.serializer(), file.readText()) }
                .getOrDefault(UserLayer())
        }

        /** Writes [layer] into profile directory [dir]; an empty layer removes the file. */
        fun saveAt(dir: File, layer: UserLayer) {
            val file = File(dir, FILE_NAME)
            if (layer.isEmpty()) {
                file.delete()
                return
            }
            dir.mkdirs()
            val tmp = File(dir, "$FILE_NAME.tmp")
            tmp.writeText(json.encodeToString(UserLayer.serializer(), layer))
            if (!tmp.renameTo(file)) {
                file.writeText(tmp.readText())
                tmp.delete()
            }
        }
    }
}
