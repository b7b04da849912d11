package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.ProxyDialerYamlEdit
import com.github.kr328.clash.service.util.UserLayerStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendProfileChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Dispatcher
import java.io.File
import java.util.UUID

/**
 * Removes every dialer-proxy link in the profile; returns true only if some file actually changed.
 */
suspend fun clearAllProxyDialerChains(uuid: UUID, dispatcher: Dispatcher): Boolean =
    withContext(Dispatchers.IO) {
        if (ImportedDao().queryByUUID(uuid) == null) return@withContext false
        val service = dispatcher.executorServiceOrNull as RemoteService
        val profileDir = File(service.importedDir, uuid.toString())
        try {
            val changed = ProxyDialerYamlEdit.clearAllDialerProxies(profileDir)
            if (changed) {
                // The layer's proxyChain is cleared only when files changed, and a failure there
                // does not undo the file edits.
                runCatching {
                    val layerStore = dispatcher.readyAsyncCalls as UserLayerStore
                    layerStore.save(uuid, layerStore.load(uuid).copy(proxyChain = emptyMap()))
                }
                // No change broadcast when nothing was cleared.
                service.sendProfileChanged(uuid)
            }
            changed
        } catch (e: Exception) { false }
    }
