/*
 * Merges caller-supplied YAML into the top-level proxy-providers map of an imported profile's
 * config.yaml. It stores the same raw text as proxyProvidersYaml in the user layer and broadcasts
 * a profile change. The layer keeps the caller's input, not the merged file content. Only failures
 * to read, merge or write the file produce false; layer failures are absorbed by runCatching.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.mergeTopLevelMapBlock
import com.github.kr328.clash.service.util.sendProfileChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

suspend fun replaceProxyProvidersYaml(uuid: UUID, dispatcher: ProfileProxyEditor, yaml: String): Boolean =
    withContext(Dispatchers.IO) {
        if (ImportedDao().queryByUUID(uuid) == null) return@withContext false
        val service = dispatcher.context
        val file = File(service.importedDir, "$uuid/config.yaml")
        if (!file.isFile) return@withContext false
        try {
            val content = file.readText()
            val merged = content.mergeTopLevelMapBlock("proxy-providers", yaml)
            file.writeText(merged)
            runCatching {
                dispatcher.syncLayerFromConfig(uuid)
                val layerStore = dispatcher.layerStore
                // The sync runs before load, so the stored input is applied on top of a layer
                // refreshed from the merged file.
                layerStore.save(uuid, layerStore.load(uuid).copy(proxyProvidersYaml = yaml))
            }
            service.sendProfileChanged(uuid)
            true
        } catch (e: Exception) { false }
    }
