/*
 * Overwrites the profile's proxy_providers_labels.json with the given text, unvalidated, and
 * returns false for an unknown profile or a write exception. Unlike the other editors, it sends no
 * profile-changed broadcast and does not check that the file already exists.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.util.importedDir
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

suspend fun writeProxyProviderLabelsJson(
    uuid: UUID,
    dispatcher: ProfileProxyEditor,
    json: String
): Boolean = withContext(Dispatchers.IO) {
        if (ImportedDao().queryByUUID(uuid) == null) return@withContext false
        try {
            File(
                dispatcher.context.importedDir,
                "$uuid/proxy_providers_labels.json"
            ).writeText(json)
            true
        } catch (e: Exception) { false }
    }
