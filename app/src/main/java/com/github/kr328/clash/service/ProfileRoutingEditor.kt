/*
 * The routing editor of the profile manager: rules and rule providers, DNS & hosts and tunnels of
 * a profile. Each call runs its editing step (the ProfileRoutingEditor* classes) on the IO
 * dispatcher; edits write config.yaml through the rule-apply service and keep the user layer in
 * step through the proxy editor's layer re-capture.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.RuleApplyService
import com.github.kr328.clash.service.util.UserLayerStore
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class ProfileRoutingEditor(
    val context: RemoteService,
    /** Re-captures the user layer after config.yaml was written. */
    val dispatcher: ProfileProxyEditor,
    val layerStore: UserLayerStore,
    val serviceStore: ServiceStore,
    val json: Json,
) {
    /** Writes rule states into config.yaml and keeps them. */
    val ruleApplier = RuleApplyService(context)

    suspend fun mergeRuleProviderYaml(uuid: UUID, ruleProvidersYaml: String, prependRuleLine: String): Boolean =
        withContext(Dispatchers.IO, ProfileRoutingEditorMergeRuleProviderYaml(uuid, this, ruleProvidersYaml, prependRuleLine))

    /** The rule dry run of merging [ruleProvidersYaml] and [prependRuleLine], for a preview; null without a config. */
    suspend fun dryRunMergeRuleProvider(uuid: UUID, ruleProvidersYaml: String, prependRuleLine: String): RuleApplyService.RuleDryRun? {
        ImportedDao().queryByUUID(uuid) ?: return null
        val file = ruleApplier.configFile(uuid) ?: return null
        val state = ruleApplier.store.load(uuid, Clash.parseProfileSnapshot(file.parentFile))
        return ruleApplier.safeDryRunState(file, RuleApplyService.mergeProviderShortcutState(state, ruleProvidersYaml, prependRuleLine))
    }

    suspend fun readRuleState(uuid: UUID): String? =
        withContext(Dispatchers.IO, ProfileRoutingEditorReadRuleState(this, uuid))

    suspend fun readRuleEditorBundle(uuid: UUID): String? =
        withContext(Dispatchers.IO, ProfileRoutingEditorReadRuleEditorBundle(this, uuid))

    suspend fun applyRuleState(uuid: UUID, stateJson: String): Boolean =
        withContext(Dispatchers.IO, ProfileRoutingEditorApplyRuleState(this, stateJson, uuid))

    suspend fun previewRuleStateYaml(uuid: UUID, stateJson: String): String? =
        withContext(Dispatchers.IO, ProfileRoutingEditorPreviewRuleStateYaml(this, stateJson, uuid))

    suspend fun readRuleProvidersYaml(uuid: UUID): String? =
        withContext(Dispatchers.IO, ProfileRoutingEditorReadRuleProvidersYaml(this, uuid))

    suspend fun replaceRuleProvidersYaml(uuid: UUID, yaml: String): Boolean =
        withContext(Dispatchers.IO, ProfileRoutingEditorReplaceRuleProvidersYaml(this, yaml, uuid))

    suspend fun queryDnsHostsConfigJson(uuid: UUID): String? =
        withContext(Dispatchers.IO, ProfileRoutingEditorQueryDnsHostsConfigJson(this, uuid))

    suspend fun isDnsHostsManaged(uuid: UUID): Boolean =
        withContext(Dispatchers.IO, ProfileRoutingEditorIsDnsHostsManaged(this, uuid))

    suspend fun setDnsHostsManaged(uuid: UUID, managed: Boolean) =
        withContext(Dispatchers.IO, ProfileRoutingEditorSetDnsHostsManaged(this, uuid, managed))

    suspend fun queryTunnelsConfigJson(uuid: UUID): String? =
        withContext(Dispatchers.IO, ProfileRoutingEditorQueryTunnelsConfigJson(this, uuid))

    suspend fun isTunnelsManaged(uuid: UUID): Boolean =
        withContext(Dispatchers.IO, ProfileRoutingEditorIsTunnelsManaged(this, uuid))

    suspend fun setTunnelsManaged(uuid: UUID, managed: Boolean) =
        withContext(Dispatchers.IO, ProfileRoutingEditorSetTunnelsManaged(this, uuid, managed))
}
