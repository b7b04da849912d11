/*
 * Removes a proxy group by name from config.yaml. It then drops the relay group with the same name
 * from the user layer and sends a profile-changed notice.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.ProxyGroupsYamlEdit
import com.github.kr328.clash.service.util.UserLayerStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendProfileChanged
import okhttp3.Cookie
import okhttp3.Dispatcher
import java.util.UUID

suspend fun removeProxyGroup(
    dispatcher: Dispatcher,
    uuid: UUID,
    groupName: String,
): Boolean {
    Cookie.Companion.ImportedDao().queryByUUID(uuid) ?: return false
    val config = (dispatcher.executorServiceOrNull as RemoteService).importedDir.resolve("$uuid/config.yaml")
    if (!config.isFile) return false
    return try {
        // A null from removeGroupByName returns false without writing, so the file is left as it
        // was.
        val updated = ProxyGroupsYamlEdit.removeGroupByName(config.readText(), groupName) ?: return false
        config.writeText(updated)
        // The sync and layer save run only after the write. Their failures are swallowed, so
        // removal still reports true.
        runCatching {
            (dispatcher.runningAsyncCalls as Dispatcher).syncLayerFromConfig(uuid)
            val store = dispatcher.readyAsyncCalls as UserLayerStore
            val cur = store.load(uuid)
            store.save(uuid, cur.copy(relayGroups = cur.relayGroups.filter { it.name != groupName }))
        }
        (dispatcher.executorServiceOrNull as RemoteService).sendProfileChanged(uuid)
        true
    } catch (e: Exception) {
        false
    }
}
