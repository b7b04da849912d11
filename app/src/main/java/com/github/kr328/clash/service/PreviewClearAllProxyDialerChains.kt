/*
 * Builds a pending preview of clearing all dialer-proxy links instead of writing any files. The
 * patches from ProxyDialerYamlEdit become per-file previews, and the lambda passed to
 * createPreview describes the matching layer change, an empty proxyChain. It returns whatever
 * string createPreview returns, null for an unknown profile, and on failure an invalid preview
 * built from the exception.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.util.ProxyDialerYamlEdit
import com.github.kr328.clash.service.util.importedDir
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

suspend fun previewClearAllProxyDialerChains(uuid: UUID, dispatcher: ProfileProxyEditor): String? =
    withContext(Dispatchers.IO) {
        if (ImportedDao().queryByUUID(uuid) == null) return@withContext null
        val service = dispatcher.context
        val previews = dispatcher.previews
        val profileDir = File(service.importedDir, uuid.toString())
        try {
            val patches = ProxyDialerYamlEdit.previewClearAllDialerProxies(profileDir)
            // An empty patch list is raised as an exception so it takes the invalid-preview path
            // with a readable message, rather than producing an empty preview.
            if (patches.isEmpty()) {
                throw IllegalArgumentException("No saved proxy chains")
            }
            previews.createPreview(
                uuid,
                "Proxy chains",
                patches.map { p ->
                    ProfileYamlPreviews.filePreview(profileDir, p.relativePath, p.currentYaml, p.proposedYaml, p.providerFile)
                }
            ) { layer -> layer.copy(proxyChain = emptyMap()) }
        } catch (e: Exception) {
            previews.createInvalidPreview("Proxy chains", "", "", e)
        }
    }
