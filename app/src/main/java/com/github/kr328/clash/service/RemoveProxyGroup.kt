/*
 * Deletes a named proxy group from an imported profile's config.yaml, drops the relay group of
 * that name from the user layer, and then broadcasts a profile change. If removeGroupByName
 * returns null, the call ends with false before anything is written. The layer sync and save run
 * in runCatching after the file is written, so their failures do not change the true result.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.util.ProxyGroupsYamlEdit
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendProfileChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

suspend fun removeProxyGroup(uuid: UUID, dispatcher: ProfileProxyEditor, groupName: String): Boolean =
    withContext(Dispatchers.IO) {
        if (ImportedDao().queryByUUID(uuid) == null) return@withContext false
        val service = dispatcher.context
        val target =
            File(service.importedDir, "$uuid/config.yaml")
        if (!target.isFile) return@withContext false
        try {
            val updated = ProxyGroupsYamlEdit.removeGroupByName(target.readText(), groupName)
                ?: return@withContext false
            target.writeText(updated)
            runCatching {
                // Syncing first and then filtering keeps a relay group that the file no longer
                // contains from surviving in the layer.
                dispatcher.syncLayerFromConfig(uuid)
                val layerStore = dispatcher.layerStore
                val layer = layerStore.load(uuid)
                layerStore.save(uuid, layer.copy(relayGroups = layer.relayGroups.filter { it.name != groupName }))
            }
            service.sendProfileChanged(uuid)
            true
        } catch (e: Exception) { false }
    }
