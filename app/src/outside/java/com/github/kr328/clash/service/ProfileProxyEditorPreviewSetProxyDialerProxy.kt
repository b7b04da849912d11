/*
 * Builds a preview of setting or removing the dialer proxy of one target proxy, without writing
 * files. It holds a single file preview from ProxyDialerYamlEdit and a layer transform matching
 * the change that setProxyDialerProxy later stores.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.ProxyDialerYamlEdit
import com.github.kr328.clash.service.util.importedDir
import okhttp3.Cookie
import okhttp3.Dispatcher
import org.yaml.snakeyaml.serializer.Serializer
import java.io.File
import java.util.UUID

suspend fun previewSetProxyDialerProxy(
    dispatcher: Dispatcher,
    uuid: UUID,
    targetProxyName: String,
    dialerProxyName: String?,
): String? {
    Cookie.Companion.ImportedDao().queryByUUID(uuid) ?: return null
    val service = dispatcher.executorServiceOrNull as RemoteService
    val previews = dispatcher.runningSyncCalls as Serializer
    val dir = File(service.importedDir, uuid.toString())
    return try {
        val patch =
            ProxyDialerYamlEdit.previewDialerProxy(dir, targetProxyName, dialerProxyName)
                ?: throw IllegalArgumentException("Proxy was not found")
        previews.createPreview(
            uuid,
            "Proxy chain",
            listOf(Serializer.filePreview(dir, patch.relativePath, patch.currentYaml, patch.proposedYaml, patch.providerFile)),
        ) { layer ->
            val chain = dialerProxyName?.takeIf { it.isNotBlank() }
            layer.copy(
                proxyChain = when {
                    chain != null -> layer.proxyChain + (targetProxyName to chain)
                    else -> layer.proxyChain - targetProxyName
                },
            )
        }
    } catch (e: Exception) {
        previews.createInvalidPreview("Proxy chain", "", "", e)
    }
}
