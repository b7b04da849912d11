/*
 * Produces a transport preview for an imported profile, with the same size cap, snapshot call and
 * empty-map failures as the proxy-groups preview but no engine stage.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.ProxyTransportYamlPreview
import com.github.kr328.clash.service.util.importedDir
import okhttp3.Cookie
import java.io.File
import java.util.UUID

/** Transport preview for an imported profile; see [ProfileManager.readProxyGroupsPreview]. */
suspend fun ProfileManager.readProxyTransports(uuid: UUID): Any {
    Cookie.ImportedDao().queryByUUID(uuid) ?: return emptyMap<String, Any>()
    val yamlFile = File(context.importedDir, "$uuid/config.yaml")
    if (!yamlFile.isFile) return emptyMap<String, Any>()
    // Files larger than 8 MiB are not previewed
    if (yamlFile.length() > 8388608L) {
        return emptyMap<String, Any>()
    }
    return try {
        // Parsing uses the same snapshot call as the other readers, and any error it throws
        // becomes an empty map below.
        val root = snapshots.getOrParseSnapshot(uuid, yamlFile)
        ProxyTransportYamlPreview.parse(root, yamlFile.parentFile)
    } catch (e: Exception) {
        emptyMap<String, Any>()
    }
}
