/*
 * Returns the profile's stored rule state as JSON through the rule applier, or null when no
 * imported profile has this uuid.
 */
package com.github.kr328.clash.service

import java.util.UUID
import com.github.kr328.clash.service.data.ImportedDao
import kotlinx.coroutines.CoroutineScope

class ProfileRoutingEditorReadRuleState(
    private val editor: ProfileRoutingEditor,
    private val uuid: UUID,
) : suspend (CoroutineScope) -> String? {
    override suspend operator fun invoke(scope: CoroutineScope): String? {
        ImportedDao().queryByUUID(uuid) ?: return null
        return editor.ruleApplier.readStateJson(uuid)
    }
}
