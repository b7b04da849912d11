/*
 * Previews linking one proxy to a dialer proxy, or unlinking it, without touching disk.
 * ProxyDialerYamlEdit computes the current and proposed YAML of the single affected file. That
 * becomes a one-file preview whose layer transform updates proxyChain to match. Null means the
 * profile is unknown; a missing target proxy or any other exception produces an invalid preview
 * instead.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.util.ProxyDialerYamlEdit
import com.github.kr328.clash.service.util.importedDir
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Collections
import java.util.UUID

suspend fun previewSetProxyDialerProxy(
    uuid: UUID,
    dispatcher: ProfileProxyEditor,
    targetProxyName: String,
    dialerProxyName: String?
): String? = withContext(Dispatchers.IO) {
        if (ImportedDao().queryByUUID(uuid) == null) return@withContext null
        val service = dispatcher.context
        val previews = dispatcher.previews
        val profileDir = File(service.importedDir, uuid.toString())
        try {
            // A null patch is reported as the target proxy not being found.
            val patch = ProxyDialerYamlEdit.previewDialerProxy(profileDir, targetProxyName, dialerProxyName)
                ?: throw IllegalArgumentException("Proxy was not found")
            previews.createPreview(
                uuid,
                "Proxy chain",
                Collections.singletonList(
                    ProfileYamlPreviews.filePreview(
                        profileDir,
                        patch.relativePath,
                        patch.currentYaml,
                        patch.proposedYaml,
                        patch.providerFile
                    )
                )
            ) { layer ->
                val dial = dialerProxyName?.takeIf { it.isNotBlank() }
                // A null or blank dialer name removes the target's entry; otherwise the entry is
                // set. For example, {a=b} with target a and dialer c becomes {a=c}, and with
                // dialer "" it becomes {}.
                layer.copy(
                    proxyChain = if (dial != null) layer.proxyChain + (targetProxyName to dial)
                    else layer.proxyChain - targetProxyName
                )
            }
        } catch (e: Exception) {
            previews.createInvalidPreview("Proxy chain", "", "", e)
        }
    }
