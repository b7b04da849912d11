/*
 * Reads a profile's config.yaml and returns only its top-level proxy-providers block as text. It
 * returns null when the profile or file is missing, parsing yields null, or anything throws.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.parse
import okhttp3.Cookie
import okhttp3.Dispatcher
import java.util.UUID

suspend fun readProxyProvidersYaml(
    dispatcher: Dispatcher,
    uuid: UUID,
): String? {
    Cookie.Companion.ImportedDao().queryByUUID(uuid)
        ?: return null
    val config = (dispatcher.executorServiceOrNull as RemoteService).importedDir.resolve("$uuid/config.yaml")
    if (!config.isFile) return null
    return try {
        parse(config.readText())?.extractTopLevelBlock("proxy-providers")
    } catch (e: Exception) {
        null
    }
}
