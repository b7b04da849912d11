/*
 * Builds a proxy-groups preview for an imported profile: the config is parsed once through the
 * snapshot call, then the engine preview is tried before the YAML fallback.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.ProxyGroupsYamlPreview
import com.github.kr328.clash.service.util.importedDir
import okhttp3.Cookie
import java.io.File
import java.util.UUID

/**
 * Preview of an imported profile's `proxy-groups`, taken from the engine when available and
 * otherwise parsed from the YAML. Returns an empty [Map] if the profile is unknown, the file is
 * missing or oversized, or parsing fails.
 */
suspend fun ProfileManager.readProxyGroupsPreview(uuid: UUID): Any {
    Cookie.ImportedDao().queryByUUID(uuid) ?: return emptyMap<String, Any>()
    val importedDir = context.importedDir
    val yamlFile = File(importedDir, "$uuid/config.yaml")
    // Every failure path returns an empty map, so callers cannot tell an unknown profile from a
    // parse error.
    if (!yamlFile.isFile) return emptyMap<String, Any>()
    // Files larger than 8 MiB are not previewed
    if (yamlFile.length() > 8388608L) {
        return emptyMap<String, Any>()
    }
    return try {
        val root = snapshots.getOrParseSnapshot(uuid, yamlFile)
        val fromEngine = snapshots.engineProxyGroupsPreview(uuid, yamlFile, root)
        // Only a null engine result sends the work to the YAML parser, which also gets the
        // config's directory.
        fromEngine
            ?: ProxyGroupsYamlPreview.parseProxyGroupsPreview(root, yamlFile.parentFile)
    } catch (e: Exception) {
        emptyMap<String, Any>()
    }
}
