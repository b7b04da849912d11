/*
 * Merges a new proxy-providers block into config.yaml, stores the same block text in the user
 * layer's proxyProvidersYaml, and sends a notice.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.UserLayerStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.mergeTopLevelMapBlock
import com.github.kr328.clash.service.util.sendProfileChanged
import okhttp3.Cookie
import okhttp3.Dispatcher
import java.util.UUID

suspend fun replaceProxyProvidersYaml(
    dispatcher: Dispatcher,
    uuid: UUID,
    blockYaml: String,
): Boolean {
    Cookie.Companion.ImportedDao().queryByUUID(uuid) ?: return false
    val config = (dispatcher.executorServiceOrNull as RemoteService).importedDir.resolve("$uuid/config.yaml")
    if (!config.isFile) return false
    // The read has its own try, so an unreadable file returns false before any write is attempted.
    val original = try {
        config.readText()
    } catch (e: Exception) {
        return false
    }
    return try {
        // The merged text replaces the whole file in a single write. The layer keeps the raw
        // blockYaml, not the merged file.
        config.writeText(original.mergeTopLevelMapBlock("proxy-providers", blockYaml))
        runCatching {
            (dispatcher.runningAsyncCalls as Dispatcher).syncLayerFromConfig(uuid)
            val store = dispatcher.readyAsyncCalls as UserLayerStore
            store.save(uuid, store.load(uuid).copy(proxyProvidersYaml = blockYaml))
        }
        (dispatcher.executorServiceOrNull as RemoteService).sendProfileChanged(uuid)
        true
    } catch (e: Exception) {
        false
    }
}
