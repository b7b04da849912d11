/*
 * Returns the raw text of the profile's proxy_providers_labels.json, or null when the profile is
 * unknown, the file is absent or reading throws. The contents are neither parsed nor checked.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.util.importedDir
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

suspend fun readProxyProviderLabelsJson(uuid: UUID, dispatcher: ProfileProxyEditor): String? =
    withContext(Dispatchers.IO) {
        if (ImportedDao().queryByUUID(uuid) == null) return@withContext null
        val file = File(
            dispatcher.context.importedDir,
            "$uuid/proxy_providers_labels.json"
        )
        if (!file.isFile) null else try {
            file.readText()
        } catch (e: Exception) { null }
    }
