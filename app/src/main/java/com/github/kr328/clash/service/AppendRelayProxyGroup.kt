/*
 * Adds a provider-backed select group to an imported profile's config.yaml on the IO dispatcher,
 * then mirrors the change into the editor's user layer and broadcasts a profile change. The YAML
 * file is written first. The layer sync and save run inside runCatching, so once the file is
 * written a layer failure is swallowed and the call still returns true. Any exception before that
 * point, including one from reading or writing the file, becomes false.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.util.ProxyGroupsYamlEdit
import com.github.kr328.clash.service.util.RelayGroup
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendProfileChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

/**
 * 向导入档案的 config.yaml 追加一条使用 providers 的 select 策略组；
 * 同名策略组已存在时返回 false。
 */
suspend fun appendRelayProxyGroup(
    uuid: UUID,
    dispatcher: ProfileProxyEditor,
    groupName: String,
    providerKeys: ArrayList<String>
): Boolean =
    withContext(Dispatchers.IO) {
        // Unknown profiles are rejected before any file path is built.
        if (ImportedDao().queryByUUID(uuid) == null) return@withContext false
        val service = dispatcher.context
        val target =
            File(service.importedDir, "$uuid/config.yaml")
        if (!target.isFile) return@withContext false
        try {
            val updated = ProxyGroupsYamlEdit.appendSelectGroupUsingProviders(
                target.readText(),
                groupName,
                providerKeys
            ) ?: return@withContext false
            target.writeText(updated)
            runCatching {
                // The sync runs before load, so the relay group goes into a layer already
                // refreshed from the new file. Any entry with the same name is filtered out first,
                // leaving one entry per name.
                dispatcher.syncLayerFromConfig(uuid)
                val layerStore = dispatcher.layerStore
                val layer = layerStore.load(uuid)
                layerStore.save(
                    uuid,
                    layer.copy(
                        relayGroups = (layer.relayGroups.filter { it.name != groupName } + RelayGroup(
                            groupName,
                            providerKeys
                        ))
                    )
                )
            }
            service.sendProfileChanged(uuid)
            true
        } catch (e: Exception) { false }
    }
