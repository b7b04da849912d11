/*
 * Builds a preview of clearing all dialer-proxy chains and writes nothing. Each patch becomes a
 * file preview carrying its current and proposed YAML. The lambda passed to createPreview maps the
 * layer to one whose proxyChain is empty.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.ProxyDialerYamlEdit
import com.github.kr328.clash.service.util.importedDir
import okhttp3.Cookie
import okhttp3.Dispatcher
import org.yaml.snakeyaml.serializer.Serializer
import java.io.File
import java.util.UUID

suspend fun previewClearAllProxyDialerChains(
    dispatcher: Dispatcher,
    uuid: UUID,
): String? {
    // An unknown profile gives null rather than an invalid preview.
    Cookie.Companion.ImportedDao().queryByUUID(uuid) ?: return null
    val service = dispatcher.executorServiceOrNull as RemoteService
    val previews = dispatcher.runningSyncCalls as Serializer
    val dir = File(service.importedDir, uuid.toString())
    return try {
        val patches = ProxyDialerYamlEdit.previewClearAllDialerProxies(dir)
        // An empty patch list is thrown so that it lands in the catch and yields an invalid
        // preview instead of an empty one.
        if (patches.isEmpty()) throw IllegalArgumentException("No saved proxy chains")
        previews.createPreview(
            uuid,
            "Proxy chains",
            patches.map {
                Serializer.filePreview(dir, it.relativePath, it.currentYaml, it.proposedYaml, it.providerFile)
            },
        ) { layer -> layer.copy(proxyChain = emptyMap()) }
    } catch (e: Exception) {
        previews.createInvalidPreview("Proxy chains", "", "", e)
    }
}
