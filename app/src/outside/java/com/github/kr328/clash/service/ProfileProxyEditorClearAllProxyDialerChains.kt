/*
 * Clears every dialer-proxy chain under the profile's imported directory. Only when something
 * changed does it empty the user layer's proxyChain map and send a notice. The result is whether
 * the files changed, and any exception gives false.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.ProxyDialerYamlEdit
import com.github.kr328.clash.service.util.UserLayerStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendProfileChanged
import okhttp3.Cookie
import okhttp3.Dispatcher
import java.io.File
import java.util.UUID

suspend fun clearAllProxyDialerChains(
    dispatcher: Dispatcher,
    uuid: UUID,
): Boolean {
    Cookie.Companion.ImportedDao().queryByUUID(uuid) ?: return false
    val dir = File((dispatcher.executorServiceOrNull as RemoteService).importedDir, uuid.toString())
    return try {
        val changed = ProxyDialerYamlEdit.clearAllDialerProxies(dir)
        if (changed) {
            // A failed layer update is ignored, so a real file change still returns true and still
            // notifies.
            runCatching {
                val store = dispatcher.readyAsyncCalls as UserLayerStore
                store.save(uuid, store.load(uuid).copy(proxyChain = emptyMap()))
            }
            (dispatcher.executorServiceOrNull as RemoteService).sendProfileChanged(uuid)
        }
        changed
    } catch (e: Exception) {
        false
    }
}
