/*
 * Removes every dialer-proxy link under an imported profile's directory. Only when something
 * changed does it empty the layer's proxyChain and broadcast a profile change. It returns whether
 * files changed; an unknown profile or a thrown exception gives false.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.util.ProxyDialerYamlEdit
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendProfileChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

suspend fun clearAllProxyDialerChains(uuid: UUID, dispatcher: ProfileProxyEditor): Boolean =
    withContext(Dispatchers.IO) {
        if (ImportedDao().queryByUUID(uuid) == null) return@withContext false
        val service = dispatcher.context
        val profileDir = File(service.importedDir, uuid.toString())
        try {
            val changed = ProxyDialerYamlEdit.clearAllDialerProxies(profileDir)
            if (changed) {
                // The layer save is wrapped in runCatching, so a layer failure still keeps the
                // true result and the broadcast.
                runCatching {
                    val layerStore = dispatcher.layerStore
                    layerStore.save(uuid, layerStore.load(uuid).copy(proxyChain = emptyMap()))
                }
                service.sendProfileChanged(uuid)
            }
            changed
        } catch (e: Exception) { false }
    }
