/*
 * Looks up one named proxy entry in an imported profile, taking the parsed config from the shared
 * snapshot call instead of reading the file text directly.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.extractProxyEntry
import com.github.kr328.clash.service.util.importedDir
import okhttp3.Cookie
import java.io.File
import java.util.UUID

/**
 * The raw YAML of a single proxy entry in an imported profile, or null when the profile is
 * unknown, its `config.yaml` is missing, or the entry can't be extracted. Extracted from the
 * parsed snapshot of the profile's `config.yaml`.
 */
suspend fun ProfileManager.readProxyEntryYaml(uuid: UUID, proxyName: String): String? {
    Cookie.ImportedDao().queryByUUID(uuid) ?: return null
    val file = File(context.importedDir, "$uuid/config.yaml")
    if (!file.isFile) return null
    return try {
        // Parse and extraction exceptions become null, so callers cannot tell them apart from an
        // unknown profile.
        snapshots.getOrParseSnapshot(uuid, file).extractProxyEntry(proxyName)
    } catch (e: Exception) {
        null
    }
}
