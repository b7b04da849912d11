/*
 * Parsed profile configs of the profile manager, each kept with the lastModified time of the file
 * it was read from so that repeated previews of an unchanged profile are not parsed again.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ProfileSnapshot
import com.github.kr328.clash.service.util.Doc
import com.github.kr328.clash.service.util.ProxyGroupsYamlPreview
import com.github.kr328.clash.service.util.parse
import java.io.File
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Cached profile data, each entry tagged with the `lastModified` time it was
 * built from.
 */
class ProfileSnapshotCache {
    /**
     * Volatile so a snapshot replaced on one thread is seen by readers on others without locking.
     */
    @Volatile var profiles: CachedSnapshot? = null
    @Volatile var providers: CachedSnapshot? = null
    @Volatile var info: CachedSnapshot? = null
    @Volatile var overrideReport: CachedSnapshot? = null
    @Volatile var enginePreview: CachedEnginePreview? = null

    /** The profile that [enginePreview] was built for, paired with that preview. */
    @Volatile private var enginePreviewOwner: Pair<UUID, CachedEnginePreview>? = null

    /** The parsed config.yaml of each profile. */
    private val docs = ConcurrentHashMap<UUID, Pair<Long, Doc>>()

    /**
     * A snapshot is reusable only while its lastModified matches the source's current time.
     */
    data class CachedSnapshot(val lastModified: Long, val snapshot: ProfileSnapshot)
    data class CachedEnginePreview(
        val lastModified: Long,
        val preview: LinkedHashMap<*, *>?,
    )

    /** The parsed [file] (config.yaml of profile [uuid]); throws when it is not a valid profile. */
    fun getOrParseSnapshot(uuid: UUID, file: File): Doc {
        val modified = file.lastModified()
        docs[uuid]?.takeIf { it.first == modified }?.let { return it.second }
        val doc = requireNotNull(parse(file.readText())) { "config.yaml is invalid" }
        docs[uuid] = modified to doc
        return doc
    }

    /**
     * The proxy-groups preview of [file] as the engine parses the profile (kept in [profiles] and
     * [enginePreview] while the file is unchanged), or null when the engine can't parse it.
     */
    fun engineProxyGroupsPreview(uuid: UUID, file: File, root: Doc): LinkedHashMap<*, *>? {
        val modified = file.lastModified()
        val owner = enginePreviewOwner
        enginePreview?.takeIf {
            it.lastModified == modified && profiles?.lastModified == modified &&
                owner != null && owner.first == uuid && owner.second === it
        }?.let { return it.preview }
        val snapshot = runCatching { Clash.parseProfileSnapshot(file.parentFile) }.getOrNull() ?: return null
        profiles = CachedSnapshot(modified, snapshot)
        // The engine's sections as plain values, so the YAML reader builds the rows.
        val plain = mapOf(
            "proxies" to snapshot.proxies.map { plainOf(it) },
            "proxy-groups" to snapshot.proxyGroups.map { plainOf(it) },
            "proxy-providers" to plainOf(snapshot.proxyProviders),
        )
        val preview = LinkedHashMap(ProxyGroupsYamlPreview.parseProxyGroupsPreview(Doc(root.text, plain), file.parentFile))
        val cached = CachedEnginePreview(modified, preview)
        enginePreviewOwner = uuid to cached
        enginePreview = cached
        return preview
    }

    /** [element] as the values the YAML reader yields (maps, lists, strings, numbers, booleans). */
    private fun plainOf(element: JsonElement): Any? = when (element) {
        is JsonNull -> null
        is JsonObject -> element.mapValues { plainOf(it.value) }
        is JsonArray -> element.map { plainOf(it) }
        is JsonPrimitive -> if (element.isString) element.content
        else element.booleanOrNull ?: element.longOrNull ?: element.doubleOrNull ?: element.content
    }
}
