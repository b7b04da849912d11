package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.RuleApplyService
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.core.Clash
import java.util.UUID
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.util.sendProfileChanged
import kotlinx.coroutines.CoroutineScope

/**
 * Merges rule-provider YAML and a rule line to prepend into the profile's current rule state, then
 * writes the result and mirrors it into the user layer.
 */
class ProfileRoutingEditorMergeRuleProviderYaml(
    private val uuid: UUID,
    private val editor: ProfileRoutingEditor,
    private val ruleProvidersYaml: String,
    private val prependRuleLine: String,
) : suspend (CoroutineScope) -> Boolean {
    override suspend operator fun invoke(scope: CoroutineScope): Boolean {
        // An unknown profile or a missing config file both give false.
        ImportedDao().queryByUUID(uuid) ?: return false
        val ruleApplier = editor.ruleApplier
        val file = ruleApplier.configFile(uuid)
        val result = if (file == null) {
            false
        } else {
            val dir = file.parentFile
            // The stored state is loaded against a fresh snapshot of the config directory, so the
            // merge starts from what is on disk.
            val state = ruleApplier.store.load(uuid, Clash.parseProfileSnapshot(dir))
            ruleApplier.applyState(uuid, file, RuleApplyService.mergeProviderShortcutState(state, ruleProvidersYaml, prependRuleLine))
        }
        if (result) {
            // As after a rule state is applied: the layer follows the written config and its rules.
            runCatching {
                editor.dispatcher.syncLayerFromConfig(uuid)
                ruleApplier.readStateJson(uuid)?.let {
                    editor.layerStore.save(uuid, editor.layerStore.load(uuid).copy(ruleState = ruleApplier.store.parseStateJson(it)))
                }
            }
            editor.context.sendProfileChanged(uuid)
        }
        Log.d("mergeRuleProviderYaml ok=" + result)
        return result
    }
}
