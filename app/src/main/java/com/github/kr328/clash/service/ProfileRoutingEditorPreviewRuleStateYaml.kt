/*
 * Returns the config YAML a rule state would produce, taken from a dry run against the profile's
 * config file, or null.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.RuleApplyService
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

class ProfileRoutingEditorPreviewRuleStateYaml(
    private val editor: ProfileRoutingEditor,
    private val stateJson: String,
    private val uuid: UUID,
) : suspend (CoroutineScope) -> String? {
    override suspend operator fun invoke(scope: CoroutineScope): String? {
        // A new RuleApplyService is built for this call instead of the editor's ruleApplier, and
        // no imported-profile lookup is made.
        val ruleApplier = RuleApplyService(editor.context)
        val file = ruleApplier.configFile(uuid) ?: return null
        return ruleApplier.safeDryRunState(file, ruleApplier.store.parseStateJson(stateJson))?.proposedYaml
    }
}
