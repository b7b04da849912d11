/*
 * Lists a profile's dialer-proxy chains as one string per chain. An unknown profile or any
 * exception gives an empty list instead.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.ProxyDialerYamlEdit
import com.github.kr328.clash.service.util.importedDir
import okhttp3.Cookie
import okhttp3.Dispatcher
import java.io.File
import java.util.UUID

suspend fun listProxyDialerChains(
    dispatcher: Dispatcher,
    uuid: UUID,
): List<String> {
    Cookie.Companion.ImportedDao().queryByUUID(uuid) ?: return emptyList()
    val dir = File((dispatcher.executorServiceOrNull as RemoteService).importedDir, uuid.toString())
    return try {
        ProxyDialerYamlEdit.listDialerChains(dir).map {
            listOf(it.targetName, it.dialerName, it.relativePath).joinToString("\u001f")
        }
    } catch (e: Exception) {
        emptyList()
    }
}
