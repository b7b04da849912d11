/*
 * The rules hub of a profile (the intent's, else the active one): it loads the profile's rule
 * state and the names of its proxies and groups, lets the design edit a working copy, and on Apply
 * shows the YAML the change would write before the profile manager writes it; the engine then
 * reloads the profile. A rule provider's row shows its entries and fetches its rule set again in
 * the running engine. With `expand_providers` the rule providers are listed unfolded.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.RuleEditSheet
import com.github.kr328.clash.design.RulesHubDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.design.util.showExceptionToast
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.service.model.RuleEditorBundle
import com.github.kr328.clash.service.model.RuleState
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class RulesHubActivity : BaseActivity<RulesHubDesign>() {
    private val json = Json { ignoreUnknownKeys = true }

    /** The rule state as the profile stores it, to tell whether the working copy changed. */
    private var storedState = RuleState()

    override suspend fun main() {
        val uuid = intent.uuid ?: withProfile { openRulesHubUuid() } ?: run {
            finish()
            return
        }

        val design = RulesHubDesign(this)
        setContentDesign(design)
        design.providerDefsExpanded = intent.getBooleanExtra("expand_providers", false)
        load(design, uuid)

        while (isActive) {
            when (val request = design.requests.receive()) {
                RulesHubDesign.Request.AddRule ->
                    RuleEditSheet(this, null, design.policies) { design.saveEdit(null, it) }.show()
                is RulesHubDesign.Request.EditRule -> design.findRule(request.id)?.let { rule ->
                    RuleEditSheet(this, rule, design.policies) { design.saveEdit(rule, it) }.show()
                }
                is RulesHubDesign.Request.ReorderManual -> design.reorderManual(request.fromId, request.toId)
                RulesHubDesign.Request.Apply -> apply(design, uuid)
                is RulesHubDesign.Request.UpdateRuleSet -> updateRuleSet(design, request.name)
                is RulesHubDesign.Request.OpenProvider -> openProvider(design, uuid, request.name)
            }
        }
    }

    /** Puts the stored rule state of [uuid] and its policy names into [design]. */
    private suspend fun load(design: RulesHubDesign, uuid: UUID) {
        val bundle = withProfile { readRuleEditorBundle(uuid) }
            ?.let { runCatching { json.decodeFromString(RuleEditorBundle.serializer(), it) }.getOrNull() }
        storedState = bundle?.state ?: RuleState()
        design.workingState = storedState
        design.policies = bundle?.proxyNames.orEmpty()
        design.renderList()
    }

    /** Previews the working state as YAML and writes it when the user confirms. */
    private suspend fun apply(design: RulesHubDesign, uuid: UUID) {
        if (design.workingState == storedState) {
            design.showToast(R.string.rules_hub_no_changes, ToastDuration.Short)
            return
        }
        val stateJson = json.encodeToString(RuleState.serializer(), design.workingState)
        val preview = withProfile { previewRuleStateYaml(uuid, stateJson) }
        if (preview == null) {
            design.showToast(R.string.rules_hub_apply_failed, ToastDuration.Long)
            return
        }
        if (!confirmYamlPreview(getString(R.string.rules_hub_preview_title), preview)) return
        val error = withProfile { applyRuleState(uuid, stateJson) }
        if (error == null) {
            load(design, uuid)
            design.showToast(R.string.rules_hub_applied, ToastDuration.Short)
        } else {
            design.showToast(error, ToastDuration.Long)
        }
    }

    /** Shows the entries of rule provider [name] of [uuid], with an action that fetches them again. */
    private suspend fun openProvider(design: RulesHubDesign, uuid: UUID, name: String) {
        val provider = design.workingState.providers.firstOrNull { it.name == name } ?: return
        val entries = withContext(Dispatchers.IO) { providerEntries(uuid, provider) }
        MaterialAlertDialogBuilder(this)
            .setTitle(name)
            .setMessage(entries?.joinToString("\n")?.ifEmpty { null } ?: getString(R.string.rules_hub_provider_not_fetched))
            .setPositiveButton(R.string.update) { _, _ -> design.requests.trySend(RulesHubDesign.Request.UpdateRuleSet(name)) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Fetches rule provider [name] of the running engine again; the engine must run. */
    private suspend fun updateRuleSet(design: RulesHubDesign, name: String) {
        if (!Remote.broadcasts.clashRunning) {
            design.showToast(R.string.rule_rule_sets_need_vpn, ToastDuration.Long)
            return
        }
        try {
            withClash { updateProvider(Provider.Type.Rule, name) }
            design.showToast(getString(R.string.rules_hub_rule_set_updated, name), ToastDuration.Short)
        } catch (e: Exception) {
            design.showExceptionToast(e)
        }
    }
}
