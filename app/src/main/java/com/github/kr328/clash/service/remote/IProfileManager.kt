/*
 * The profile side of the service process as the app sees it: create, commit, update and delete
 * profiles, choose the active one, and read or edit what a profile holds (rules, providers, proxy
 * groups and chains, DNS hosts, tunnels, config script, desync overlay, YAML previews). Every call
 * suspends. The service implements it in ProfileManager; IProfileManagerDelegate serves it over
 * Binder and IProfileManagerProxy calls it from the app process. Results that cross as JSON or
 * YAML are Strings; a null String? result of an edit means success, otherwise it is the error.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.service.model.Profile
import java.util.UUID

/**
 * IProfileManagerProxy sends these methods under codes 1 to 64 in declaration order; the codes are
 * literals there, so moving a declaration here renumbers nothing, while a new method needs a code
 * that the proxy and IProfileManagerDelegate both use.
 */
interface IProfileManager {
    /**
     * The type crosses as its ordinal and the new profile's UUID comes back, so both processes
     * rely on the same Profile.Type order.
     */
    suspend fun create(type: Profile.Type, name: String, source: String): UUID
    suspend fun clone(uuid: UUID): UUID
    /**
     * The callback defaults to null, a default that calls through IProfileManagerProxy inherit; a
     * given observer is passed as a binder so the service process can report fetch progress to it.
     */
    suspend fun commit(uuid: UUID, callback: IFetchObserver? = null)
    /**
     * Returns nothing; a failure in the service reaches the caller as an exception rethrown from
     * the reply.
     */
    suspend fun release(uuid: UUID)
    suspend fun delete(uuid: UUID)
    /**
     * A null ageSecretKey crosses as a zero flag with no string, so it stays distinct from an
     * empty key.
     */
    suspend fun patch(uuid: UUID, name: String, source: String, interval: Long, ageSecretKey: String?)
    suspend fun renameImported(uuid: UUID, name: String): String?
    suspend fun applySubscriptionUpdateInterval(uuid: UUID, interval: Long)
    suspend fun update(uuid: UUID, callback: IFetchObserver? = null)
    /**
     * Null when the reply's presence flag is zero.
     */
    suspend fun queryByUUID(uuid: UUID): Profile?
    suspend fun hasPendingConfigEdits(uuid: UUID): Boolean
    /**
     * The reply holds a count followed by that many profiles; a count of zero gives an empty list.
     */
    suspend fun queryAll(): List<Profile>
    /**
     * Takes UUIDs in string form, sent as a string list.
     */
    suspend fun reorder(uuids: ArrayList<String>)
    suspend fun queryActive(): Profile?
    suspend fun setActive(profile: Profile)
    suspend fun mergeRuleProviderYaml(uuid: UUID, ruleProvidersYaml: String, prependRuleLine: String): String?
    suspend fun previewMergeRuleProviderYaml(uuid: UUID, ruleProvidersYaml: String, prependRuleLine: String): String?
    suspend fun readConfigYaml(uuid: UUID): String?
    suspend fun readRuleState(uuid: UUID): String?
    suspend fun readRuleEditorBundle(uuid: UUID): String?
    suspend fun readProxyGroupsPreview(uuid: UUID): String?
    suspend fun readProxyTransports(uuid: UUID): String?
    suspend fun writeConfigScript(uuid: UUID, source: String, enabled: Boolean): String?
    suspend fun checkConfigScript(uuid: UUID, source: String): String?
    suspend fun applyRuleState(uuid: UUID, stateJson: String): String?
    suspend fun previewRuleStateYaml(uuid: UUID, stateJson: String): String?
    suspend fun readConfigScript(uuid: UUID): String?
    suspend fun removeProxyGroup(uuid: UUID, name: String): String?
    suspend fun previewRemoveProxyGroup(uuid: UUID, name: String): String?
    suspend fun appendRelayProxyGroup(uuid: UUID, name: String, providers: ArrayList<String>): String?
    suspend fun previewAppendRelayProxyGroup(uuid: UUID, name: String, providers: ArrayList<String>): String?
    suspend fun readProxyEntryYaml(uuid: UUID, proxyName: String): String?
    suspend fun writeProxyProviderLabelsJson(uuid: UUID, labelsJson: String): String?
    suspend fun setProxyDialerProxy(uuid: UUID, target: String, dialer: String?): String?
    suspend fun previewSetProxyDialerProxy(uuid: UUID, target: String, dialer: String?): String?
    suspend fun listProxyDialerChains(uuid: UUID): String?
    suspend fun clearAllProxyDialerChains(uuid: UUID): String?
    suspend fun previewClearAllProxyDialerChains(uuid: UUID): String?
    suspend fun readProxyProvidersYaml(uuid: UUID): String?
    suspend fun replaceProxyProvidersYaml(uuid: UUID, yaml: String): String?
    suspend fun readRuleProvidersYaml(uuid: UUID): String?
    suspend fun replaceRuleProvidersYaml(uuid: UUID, yaml: String): String?
    suspend fun applyYamlPreview(previewId: String): String?
    suspend fun queryDnsHostsConfigJson(uuid: UUID): String?
    suspend fun previewSetDnsHosts(uuid: UUID, configJson: String): String?
    suspend fun isDnsHostsManaged(uuid: UUID): Boolean
    /**
     * The flag crosses as the int 1 or 0.
     */
    suspend fun setDnsHostsManaged(uuid: UUID, managed: Boolean)
    suspend fun queryTunnelsConfigJson(uuid: UUID): String?
    suspend fun previewSetTunnels(uuid: UUID, configJson: String): String?
    suspend fun isTunnelsManaged(uuid: UUID): Boolean
    suspend fun setTunnelsManaged(uuid: UUID, managed: Boolean)
    /**
     * Preview calls take the same arguments as the edit they mirror; this one matches
     * replaceProxyProvidersYaml.
     */
    suspend fun previewReplaceProxyProvidersYaml(uuid: UUID, yaml: String): String?
    suspend fun readProxyProviderLabelsJson(uuid: UUID): String?
    suspend fun previewReplaceRuleProvidersYaml(uuid: UUID, yaml: String): String?
    suspend fun rememberProxySelection(uuid: UUID, group: String, name: String)
    suspend fun queryProxySelections(uuid: UUID): String?
    suspend fun readBrandJsonFor(uuid: UUID): String?
    suspend fun readImportedConfigYaml(uuid: UUID): String?
    suspend fun brandLogoPathFor(uuid: UUID, darkTheme: Boolean): String?
    suspend fun createDesyncOnly(name: String, settingsJson: String): UUID
    /**
     * Takes no UUID, so it can be called before any desync profile exists.
     */
    suspend fun checkDesyncSettings(settingsJson: String): String?
    suspend fun updateDesyncSettings(uuid: UUID, settingsJson: String): String?
    suspend fun readDesyncOverlay(uuid: UUID): String?
    suspend fun writeDesyncOverlay(uuid: UUID, overlayJson: String): String?
}
