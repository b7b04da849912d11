/*
 * Puts the given YAML into the top-level rule-providers block of an imported profile's
 * config.yaml, writes the file back, mirrors the same text into the user layer and announces the
 * change. It returns false when the profile isn't imported, the file is missing or unreadable, or
 * the merge or write throws.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.mergeTopLevelMapBlock
import com.github.kr328.clash.service.util.sendProfileChanged
import java.io.File
import java.util.UUID
import com.github.kr328.clash.service.data.ImportedDao
import kotlin.io.readText
import kotlin.io.writeText
import kotlinx.coroutines.CoroutineScope

class ProfileRoutingEditorReplaceRuleProvidersYaml(
    private val editor: ProfileRoutingEditor,
    private val yamlText: String,
    private val uuid: UUID,
) : suspend (CoroutineScope) -> Boolean {
    override suspend operator fun invoke(scope: CoroutineScope): Boolean {
        ImportedDao().queryByUUID(uuid) ?: return false
        val file = File(editor.context.importedDir, "$uuid/config.yaml")
        if (!file.isFile) return false
        val original = try {
            file.readText()
        } catch (_: Exception) {
            return false
        }
        return try {
            // The new text is built in memory first, so a failed merge returns false before
            // anything is written.
            val updated = original.mergeTopLevelMapBlock("rule-providers", yamlText)
            file.writeText(updated)
            editor.ruleApplier.readStateJson(uuid)
            // Re-capture the user layer from the written config and keep its rule-providers in step
            // with the file; a failed re-capture skips the store step.
            runCatching {
                editor.dispatcher.syncLayerFromConfig(uuid)
                val cur = editor.layerStore.load(uuid)
                // The layer keeps the caller's yamlText as given, not the merged file text.
                editor.layerStore.save(uuid, cur.copy(ruleProvidersYaml = yamlText))
            }
            // Sent only after the write succeeds, even when the layer step above failed, since
            // that failure is swallowed.
            editor.context.sendProfileChanged(uuid)
            true
        } catch (_: Exception) {
            false
        }
    }
}
