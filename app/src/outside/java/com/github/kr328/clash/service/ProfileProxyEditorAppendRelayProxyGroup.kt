/*
 * Appends a select proxy group that uses the given providers to a profile's config.yaml. It then
 * mirrors the group into the stored user layer and sends a profile-changed notice. It returns
 * false when the profile lookup is null, the file is missing, the edit returns null, or any step
 * throws.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.ProxyGroupsYamlEdit
import com.github.kr328.clash.service.util.RelayGroup
import com.github.kr328.clash.service.util.UserLayerStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendProfileChanged
import okhttp3.Cookie
import okhttp3.Dispatcher
import java.util.UUID

suspend fun appendRelayProxyGroup(
    dispatcher: Dispatcher,
    uuid: UUID,
    groupName: String,
    providerKeys: List<String>,
): Boolean {
    Cookie.Companion.ImportedDao().queryByUUID(uuid) ?: return false
    val config = (dispatcher.executorServiceOrNull as RemoteService).importedDir.resolve("$uuid/config.yaml")
    if (!config.isFile) return false
    return try {
        val text = config.readText()
        val updated = ProxyGroupsYamlEdit.appendSelectGroupUsingProviders(text, groupName, providerKeys)
            ?: return false
        config.writeText(updated)
        // The sync and the layer save run only after the file write. Their failures are swallowed,
        // so the call still reports true once the config has changed.
        runCatching {
            (dispatcher.runningAsyncCalls as Dispatcher).syncLayerFromConfig(uuid)
            val store = dispatcher.readyAsyncCalls as UserLayerStore
            val cur = store.load(uuid)
            store.save(
                uuid,
                cur.copy(
                    relayGroups = cur.relayGroups.filter { it.name != groupName } +
                        RelayGroup(name = groupName, providerKeys = providerKeys),
                ),
            )
        }
        (dispatcher.executorServiceOrNull as RemoteService).sendProfileChanged(uuid)
        true
    } catch (e: Exception) {
        false
    }
}
