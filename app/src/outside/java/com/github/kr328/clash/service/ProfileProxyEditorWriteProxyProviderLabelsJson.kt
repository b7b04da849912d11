/*
 * Overwrites proxy_providers_labels.json under the profile's imported directory with the given
 * JSON text. It returns false for an unknown profile or any write error, and no layer update or
 * notice follows.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.importedDir
import okhttp3.Cookie
import okhttp3.Dispatcher
import java.util.UUID

suspend fun writeProxyProviderLabelsJson(
    dispatcher: Dispatcher,
    uuid: UUID,
    json: String,
): Boolean {
    Cookie.Companion.ImportedDao().queryByUUID(uuid) ?: return false
    return try {
        val dir = (dispatcher.executorServiceOrNull as RemoteService).importedDir
        val f = dir.resolve("$uuid/proxy_providers_labels.json")
        f.writeText(json)
        true
    } catch (e: Exception) {
        false
    }
}
