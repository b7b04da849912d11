/*
 * Returns only the top-level proxy-providers block of an imported profile's config.yaml, as
 * extracted by extractTopLevelBlock from the parsed document. Null covers an unknown profile, a
 * missing file, a null parse result and any thrown exception.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.extractTopLevelBlock
import com.github.kr328.clash.service.util.parse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

suspend fun readProxyProvidersYaml(uuid: UUID, dispatcher: ProfileProxyEditor): String? =
    withContext(Dispatchers.IO) {
        if (ImportedDao().queryByUUID(uuid) == null) return@withContext null
        val file = File(dispatcher.context.importedDir, "$uuid/config.yaml")
        if (!file.isFile) return@withContext null
        try {
            // The safe call stops at a null parse result, so extraction never runs on it.
            parse(file.readText())?.extractTopLevelBlock("proxy-providers")
        } catch (e: Exception) { null }
    }
