/*
 * Returns an imported profile's config file as plain text, but only after the imported row lookup
 * succeeds.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.importedDir
import okhttp3.Cookie
import java.io.File
import java.util.UUID

/**
 * The raw `config.yaml` of an imported profile, or null when it can't be read (unknown profile,
 * missing file or read failure). Unlike [readProxyEntryYaml] this is NOT scoped to a single
 * entry — it returns the whole file.
 */
suspend fun ProfileManager.readImportedConfigYaml(uuid: UUID): String? {
    Cookie.ImportedDao().queryByUUID(uuid) ?: return null
    val file = File(context.importedDir, "$uuid/config.yaml")
    // isFile is false both for a path that does not exist and for a directory, so either case
    // returns null before any read is tried.
    if (!file.isFile) return null
    return try {
        file.readText()
    } catch (e: Exception) {
        null
    }
}
