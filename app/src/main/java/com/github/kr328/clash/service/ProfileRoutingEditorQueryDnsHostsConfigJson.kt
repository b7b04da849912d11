/*
 * Reads the dns & hosts settings from the parsed snapshot of an imported profile's config.yaml and
 * returns them as JSON for the editor. It returns null when the profile isn't imported, the file
 * is missing, the snapshot fails to parse or the settings can't be converted.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.util.DnsHostsConfig
import com.github.kr328.clash.service.util.importedDir
import java.io.File
import java.util.UUID
import com.github.kr328.clash.service.data.ImportedDao
import kotlinx.coroutines.CoroutineScope

class ProfileRoutingEditorQueryDnsHostsConfigJson(
    private val editor: ProfileRoutingEditor,
    private val uuid: UUID,
) : suspend (CoroutineScope) -> String? {
    override suspend operator fun invoke(scope: CoroutineScope): String? {
        ImportedDao().queryByUUID(uuid) ?: return null
        val yamlFile = File(File(editor.context.importedDir, uuid.toString()), "config.yaml")
        if (!yamlFile.isFile) return null
        val snapshot = runCatching { Clash.parseProfileSnapshot(yamlFile.parentFile) }.getOrNull() ?: return null
        // A conversion failure is logged as a warning and then yields null, so the caller gets no
        // JSON to fill the editor.
        val config = runCatching { DnsHostsConfig.fromSnapshot(snapshot) }
            .onFailure { Log.w("DNS & Hosts: snapshot not representable, editor starts empty", it) }
            .getOrNull() ?: return null
        return editor.json.encodeToString(DnsHostsConfig.serializer(), config)
    }
}
