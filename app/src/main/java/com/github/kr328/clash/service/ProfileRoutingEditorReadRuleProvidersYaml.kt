/*
 * Reads the profile's config.yaml as text and takes its top-level rule-providers block through
 * parse and extractTopLevelBlock.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.extractTopLevelBlock
import com.github.kr328.clash.service.util.parse
import java.io.File
import java.util.UUID
import com.github.kr328.clash.service.data.ImportedDao
import kotlin.io.readText
import kotlinx.coroutines.CoroutineScope

/** Raw top-level `rule-providers` block of the profile's config, or null when missing or unreadable. */
class ProfileRoutingEditorReadRuleProvidersYaml(
    private val editor: ProfileRoutingEditor,
    private val uuid: UUID,
) : suspend (CoroutineScope) -> String? {
    override suspend operator fun invoke(scope: CoroutineScope): String? {
        ImportedDao().queryByUUID(uuid) ?: return null
        val file = File(editor.context.importedDir, "$uuid/config.yaml")
        if (!file.isFile) return null
        // Any exception from reading or parsing becomes null, the same answer as an unimported
        // profile, a missing file or a null parse, so callers can't tell these apart.
        return try {
            parse(file.readText())?.extractTopLevelBlock("rule-providers")
        } catch (_: Exception) {
            null
        }
    }
}
