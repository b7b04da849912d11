/*
 * Applies a dialer-proxy change to one proxy. It computes the same patch the preview uses and
 * writes the proposed YAML to the file that resolvePatchPath gives. Only after a successful write
 * does it sync the layer, record or remove the proxyChain entry, and notify.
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

suspend fun setProxyDialerProxy(
    dispatcher: Dispatcher,
    uuid: UUID,
    targetProxyName: String,
    dialerProxyName: String?,
): Boolean {
    Cookie.Companion.ImportedDao().queryByUUID(uuid) ?: return false
    val dir = File((dispatcher.executorServiceOrNull as RemoteService).importedDir, uuid.toString())
    return try {
        val patch = ProxyDialerYamlEdit.previewDialerProxy(dir, targetProxyName, dialerProxyName)
        var ok = false
        if (patch != null) {
            // A missing patch and an unresolvable path both leave ok false, so nothing is written
            // or notified and the result is false.
            val target = ProxyDialerYamlEdit.resolvePatchPath(dir, patch)
            if (target != null) {
                target.writeText(patch.proposedYaml)
                ok = true
            }
        }
        if (ok) {
            // The sync and the layer save sit in separate runCatching blocks, so a failing sync
            // does not skip the proxyChain update.
            runCatching { (dispatcher.runningAsyncCalls as Dispatcher).syncLayerFromConfig(uuid) }
            runCatching {
                // A null or blank dialer name deletes the target's entry. Any other value
                // overwrites it, for example "B" sets target to "B".
                val chain = dialerProxyName?.takeIf { it.isNotBlank() }
                val store = dispatcher.readyAsyncCalls as UserLayerStore
                val layer = store.load(uuid)
                store.save(
                    uuid,
                    layer.copy(
                        proxyChain = when {
                            chain != null -> layer.proxyChain + (targetProxyName to chain)
                            else -> layer.proxyChain - targetProxyName
                        },
                    ),
                )
            }
            (dispatcher.executorServiceOrNull as RemoteService).sendProfileChanged(uuid)
        }
        ok
    } catch (e: Exception) {
        false
    }
}
