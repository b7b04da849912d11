/*
 * Applies a dialer-proxy change to disk. It computes the same patch as previewSetProxyDialerProxy,
 * writes the proposed YAML to the file returned by resolvePatchPath, and only then syncs the layer
 * and updates its proxyChain. A null patch or an unresolved path gives false with nothing written.
 * The sync and the layer save sit in separate runCatching blocks, so a sync failure does not stop
 * the chain update.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.util.ProxyDialerYamlEdit
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendProfileChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Collections
import java.util.UUID

suspend fun setProxyDialerProxy(
    uuid: UUID,
    dispatcher: ProfileProxyEditor,
    targetProxyName: String,
    dialerProxyName: String?
): Boolean =
    withContext(Dispatchers.IO) {
        if (ImportedDao().queryByUUID(uuid) == null) return@withContext false
        val service = dispatcher.context
        val profileDir = File(service.importedDir, uuid.toString())
        try {
            val patch =
                ProxyDialerYamlEdit.previewDialerProxy(profileDir, targetProxyName, dialerProxyName)
            val ok = if (patch == null) false else {
                val target = ProxyDialerYamlEdit.resolvePatchPath(profileDir, patch)
                if (target == null) false else { target.writeText(patch.proposedYaml); true }
            }
            if (ok) {
                runCatching {
                    dispatcher.syncLayerFromConfig(uuid)
                }
                runCatching {
                    val dial = dialerProxyName?.takeIf { it.isNotBlank() }
                    val layerStore = dispatcher.layerStore
                    val layer = layerStore.load(uuid)
                    val next = layer.proxyChain.toMutableMap()
                    // A blank or null dialer name removes the entry; otherwise the entry is set or
                    // replaced.
                    if (dial != null) next[targetProxyName] = dial else next.remove(targetProxyName)
                    layerStore.save(
                        uuid,
                        layer.copy(
                            proxyChain = when (next.size) {
                                // The map size picks the stored form: zero entries give emptyMap,
                                // and one entry gives an immutable singletonMap such as {a=b}. Two
                                // or more entries keep the mutable copy.
                                0 -> emptyMap()
                                1 -> Collections.singletonMap(next.entries.first().key, next.entries.first().value)
                                else -> next
                            }
                        )
                    )
                }
                // The broadcast is sent only after a successful write, even if both layer steps
                // failed.
                service.sendProfileChanged(uuid)
            }
            ok
        } catch (e: Exception) { false }
    }
