/*
 * Reads the tunnels settings from the parsed snapshot of an imported profile's config.yaml and
 * returns them as JSON. It returns null when the profile isn't imported, the file is missing or
 * the snapshot fails to parse.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.util.TunnelsConfig
import com.github.kr328.clash.service.util.importedDir
import java.io.File
import java.util.UUID
import com.github.kr328.clash.service.data.ImportedDao
import kotlinx.coroutines.CoroutineScope

class ProfileRoutingEditorQueryTunnelsConfigJson(
    private val editor: ProfileRoutingEditor,
    private val uuid: UUID,
) : suspend (CoroutineScope) -> String? {
    override suspend operator fun invoke(scope: CoroutineScope): String? {
        ImportedDao().queryByUUID(uuid) ?: return null
        val yamlFile = File(File(editor.context.importedDir, uuid.toString()), "config.yaml")
        if (!yamlFile.isFile) return null
        val snapshot = runCatching { Clash.parseProfileSnapshot(yamlFile.parentFile) }.getOrNull() ?: return null
        // Unlike the dns & hosts query, conversion isn't wrapped here, so an exception from
        // fromSnapshot reaches the caller.
        val config = TunnelsConfig.fromSnapshot(snapshot)
        return editor.json.encodeToString(TunnelsConfig.serializer(), config)
    }
}
