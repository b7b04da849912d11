package com.github.kr328.clash.service

import com.github.kr328.clash.common.log.Log
import java.util.UUID
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.util.sendProfileChanged
import kotlinx.coroutines.CoroutineScope

/**
 * Writes a structured rule state, given as JSON, into the profile's config and mirrors the
 * persisted state into the user layer.
 */
class ProfileRoutingEditorApplyRuleState(
    private val editor: ProfileRoutingEditor,
    private val stateJson: String,
    private val uuid: UUID,
) : suspend (CoroutineScope) -> Boolean {
    override suspend operator fun invoke(scope: CoroutineScope): Boolean {
        // An unknown profile returns false before any file is touched.
        ImportedDao().queryByUUID(uuid) ?: return false
        val ruleApplier = editor.ruleApplier
        val file = ruleApplier.configFile(uuid)
        val result = if (file == null) {
            false
        } else {
            val state = ruleApplier.store.parseStateJson(stateJson)
            Log.d("Apply structured rule state rules=${state.rules.size}, providers=${state.providers.size}")
            // The result of this write decides whether the layer sync below runs at all.
            ruleApplier.applyState(uuid, file, state)
        }
        if (result) {
            // Re-capture the user layer from the written config, then store the persisted rule state in it.
            // A failed re-capture skips the store step.
            runCatching {
                // Runs after the write so the re-captured layer reflects the new file, and a
                // failure here does not turn a successful write into false.
                editor.dispatcher.syncLayerFromConfig(uuid)
                ruleApplier.readStateJson(uuid)?.let {
                    // Stores the state read back from disk rather than the input, so the layer
                    // matches what was persisted.
                    editor.layerStore.save(uuid, editor.layerStore.load(uuid).copy(ruleState = ruleApplier.store.parseStateJson(it)))
                }
            }
        }
        // The engine reloads a running profile when it hears that the profile changed.
        if (result) editor.context.sendProfileChanged(uuid)
        Log.d("applyRuleState ok=$result")
        return result
    }
}
