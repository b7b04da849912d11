/*
 * Returns the raw text of proxy_providers_labels.json in the profile's imported directory. It
 * returns null when the profile is unknown, the file is absent or reading fails.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.importedDir
import okhttp3.Cookie
import okhttp3.Dispatcher
import java.util.UUID

suspend fun readProxyProviderLabelsJson(
    dispatcher: Dispatcher,
    uuid: UUID,
): String? {
    Cookie.Companion.ImportedDao().queryByUUID(uuid) ?: return null
    val dir = (dispatcher.executorServiceOrNull as RemoteService).importedDir
    val f = dir.resolve("$uuid/proxy_providers_labels.json")
    if (!f.isFile) return null
    return try {
        f.readText()
    } catch (e: Exception) {
        null
    }
}
