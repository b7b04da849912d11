/*
 * Serves profile queries and updates for the remote service: the one IProfileManager of the service
 * process. Each suspending function switches to the IO dispatcher before it touches the DAOs, shared
 * preferences or files. Interval changes write the imported record and any pending copy, then
 * replace the alarm and broadcast the change. Brand data is read from per-uuid preference keys and
 * returned only when its manifest carries identity or policy. Profile rows, the fetch-and-commit
 * processor, the proxy and routing editors, config scripts, the desync overlay and the YAML
 * previews each live in their own class; the members here hand calls to them and turn their results
 * into the wire shapes of IProfileManager (JSON or YAML strings; an edit gives null or its error).
 */
package com.github.kr328.clash.service

import android.app.AlarmManager

import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.service.branding.BrandStore
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.data.PendingDao
import com.github.kr328.clash.service.data.Selection
import com.github.kr328.clash.service.data.SelectionDao
import com.github.kr328.clash.service.model.DesyncProfileSettings
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.model.ConfigScriptState
import com.github.kr328.clash.service.remote.IFetchObserver
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.ConfigComposer
import com.github.kr328.clash.service.util.DnsHostsConfig
import com.github.kr328.clash.service.util.ProxyGroupsYamlEdit
import com.github.kr328.clash.service.util.ProxyGroupsYamlPreview
import com.github.kr328.clash.service.util.ProxyTransportYamlPreview
import com.github.kr328.clash.service.util.TunnelsConfig
import com.github.kr328.clash.service.util.UserLayer
import com.github.kr328.clash.service.util.UserLayerStore
import com.github.kr328.clash.service.util.XDriveSecretRedactor
import com.github.kr328.clash.service.util.extractProxyEntry
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.mergeTopLevelMapBlock
import com.github.kr328.clash.service.util.pendingDir
import com.github.kr328.clash.service.util.sendProfileChanged
import com.github.kr328.clash.service.util.sendProfileUpdateCompleted
import com.github.kr328.clash.service.util.sendProfileUpdateFailed

import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer

class ProfileManager(private val context: RemoteService) : IProfileManager {
    private val store = ServiceStore(context)
    private val records = ProfileRecords(context, store)
    private val layerStore = UserLayerStore(context.importedDir)
    private val json = Json { ignoreUnknownKeys = true }

    /** Parsed profile snapshots, reused while a config file is unchanged. */
    private val snapshots = ProfileSnapshotCache()

    /** Edits of proxy groups, chains and providers; also re-captures the user layer. */
    private val proxyEditor = ProfileProxyEditor(context, layerStore)

    /** Rules, rule providers, DNS & hosts and tunnels. */
    private val routingEditor = ProfileRoutingEditor(context, proxyEditor, layerStore, store, json)

    /** Previews of edits, applied later by id. */
    private val previews = ProfileYamlPreviews(context, routingEditor.ruleApplier, proxyEditor, layerStore, json)

    private val configScripts = ProfileConfigScripts(context, store, layerStore)
    private val desyncOverlay = ProfileDesyncOverlay(context, store, layerStore)

    init {
        proxyEditor.previews = previews
    }

    override suspend fun create(type: Profile.Type, name: String, source: String): UUID =
        records.create(type, name, source)

    override suspend fun clone(uuid: UUID): UUID = records.clone(uuid)

    /** Fetches and checks the pending profile, then moves it into imported. */
    override suspend fun commit(uuid: UUID, callback: IFetchObserver?) = withContext(Dispatchers.IO) {
        applyProfile(context, callback, uuid)
    }

    /** Drops the pending edits of the profile: its pending row and directory. */
    override suspend fun release(uuid: UUID) = withContext(Dispatchers.IO) {
        ProfileProcessor.profileLock.withLock {
            PendingDao().remove(uuid)
            context.pendingDir.resolve(uuid.toString()).deleteRecursively()
        }
        context.sendProfileChanged(uuid)
    }

    /**
     * Deletes the profile: its rows (saved selections go with the imported row), its directories
     * and its update alarm; the active profile is cleared when it was this one.
     */
    override suspend fun delete(uuid: UUID) = withContext(Dispatchers.IO) {
        ProfileProcessor.profileLock.withLock {
            ImportedDao().queryByUUID(uuid)?.let {
                context.getSystemService(AlarmManager::class.java)?.cancel(ProfileReceiver.pendingIntentOf(context, it))
            }
            ImportedDao().remove(uuid)
            PendingDao().remove(uuid)
            context.importedDir.resolve(uuid.toString()).deleteRecursively()
            context.pendingDir.resolve(uuid.toString()).deleteRecursively()
            if (store.activeProfile == uuid) store.activeProfile = null
        }
        context.sendProfileChanged(uuid)
    }

    override suspend fun patch(uuid: UUID, name: String, source: String, interval: Long, ageSecretKey: String?) =
        records.patch(uuid, name, source, interval, ageSecretKey)

    override suspend fun renameImported(uuid: UUID, name: String): String? {
        RenameImportedAction(name, uuid, records)()
        return null
    }

    /**
     * Fetches an imported profile again: a pending copy is staged from the imported one (unless
     * the profile already has pending edits) and applied. The app is told how it ended: completed,
     * or failed with the reason (the failure is still thrown to the caller).
     */
    override suspend fun update(uuid: UUID, callback: IFetchObserver?) = withContext(Dispatchers.IO) {
        try {
            ProfileProcessor.stageUpdate(context, uuid)
            applyProfile(context, callback, uuid)
        } catch (e: Exception) {
            context.sendProfileUpdateFailed(uuid, e.message)
            throw e
        }
        context.sendProfileUpdateCompleted(uuid)
    }

    override suspend fun queryByUUID(uuid: UUID): Profile? = withContext(Dispatchers.IO) {
        records.resolveProfile(uuid)
    }

    /** True while the profile has edits that are not committed (a pending row). */
    override suspend fun hasPendingConfigEdits(uuid: UUID): Boolean = withContext(Dispatchers.IO) {
        PendingDao().queryByUUID(uuid) != null
    }

    override suspend fun queryActive(): Profile? = withContext(Dispatchers.IO) {
        store.activeProfile?.let { records.resolveProfile(it) }
    }

    /** Makes [profile] the one the engine runs; ClashService reloads on the broadcast. */
    override suspend fun setActive(profile: Profile) = withContext(Dispatchers.IO) {
        store.activeProfile = profile.uuid
        context.sendProfileChanged(profile.uuid)
    }

    override suspend fun applySubscriptionUpdateInterval(
        uuid: UUID,
        intervalMillis: Long
    ) = withContext(Dispatchers.IO) {
        // Subscription updates never run more often than every 15 minutes
        val minInterval = TimeUnit.MINUTES.toMillis(15)
        // For example, 60000 ms becomes 900000 ms, while larger values pass through unchanged.
        val normalized = intervalMillis.coerceAtLeast(minInterval)
        val imported = ImportedDao().queryByUUID(uuid) ?: return@withContext
        // Only URL profiles carry an update interval, so any other type is left untouched.
        if (imported.type != Profile.Type.Url) return@withContext
        // An unchanged interval returns early, so no alarm is rescheduled and no broadcast is
        // sent.
        if (imported.interval == normalized) return@withContext

        val updated = imported.copy(interval = normalized)
        ImportedDao().update(updated)
        // A pending copy, if any, gets the same interval so both records agree.
        PendingDao().queryByUUID(uuid)?.let {
            PendingDao().update(
                it.copy(interval = normalized)
            )
        }

        // Replace the alarm of the old schedule with one for the new interval
        val intent = ProfileReceiver.pendingIntentOf(context, imported)
        val alarm = context.getSystemService(AlarmManager::class.java)
        // If the alarm service is unavailable, the cancel is skipped but the next alarm is still
        // scheduled.
        alarm?.cancel(intent)
        ProfileReceiver.scheduleNext(context, updated)
        context.sendProfileChanged(uuid)
    }

    override suspend fun brandLogoPathFor(
        uuid: UUID,
        darkTheme: Boolean
    ): String? = withContext(Dispatchers.IO) {
        val prefs = PreferenceProvider.createSharedPreferencesFromContext(context)
        val manifest = BrandManifest.fromJson(prefs.getString(BrandStore.manifestKey(uuid), null))
        if (!manifest.hasBrandIdentity()) return@withContext null

        val logoPath = prefs.getString(BrandStore.logoKey(uuid), null)
        val lightPath = prefs.getString(BrandStore.logoLightKey(uuid), null)
        // The light variant is preferred outside of the dark theme when present
        val path = if (!darkTheme && lightPath != null) lightPath else logoPath
        // With the dark theme and only a light logo stored, path is null and the result is null.
        if (path == null || !File(path).isFile) return@withContext null
        path
    }

    override suspend fun checkDesyncSettings(settingsJson: String): String? = withContext(Dispatchers.IO) {
        val settings = DesyncProfileSettings.decode(settingsJson)
            ?: return@withContext "malformed desync settings"
        // Whatever the check returns is passed back as is.
        ConfigComposer.check(settings)
    }

    override suspend fun queryAll(): List<Profile> = withContext(Dispatchers.IO) {
        // Order comes from this uuid list, and distinct keeps a duplicate uuid from yielding two
        // profiles.
        val uuids = (ImportedDao().queryUuids().map { it.uuid } + PendingDao().queryAll().map { it.uuid })
            .distinct()

        val imports = ImportedDao().queryAll().associateBy { it.uuid }
        val pendings = PendingDao().queryAll().associateBy { it.uuid }

        // Uuids for which the builder returns null are dropped from the result.
        uuids.mapNotNull { uuid ->
            records.buildProfile(
                uuid,
                imports[uuid],
                pendings[uuid]
            )
        }
    }

    /** The saved group -> proxy choices of the profile, as a JSON object. */
    override suspend fun queryProxySelections(uuid: UUID): String? = withContext(Dispatchers.IO) {
        // If a proxy name appears twice, associate keeps the last selection.
        SelectionDao().querySelections(uuid)
            .associate { it.proxy to it.selected }
            .let { json.encodeToString(MapSerializer(String.serializer(), String.serializer()), it) }
    }

    override suspend fun readBrandJsonFor(uuid: UUID): String? = withContext(Dispatchers.IO) {
        val prefs = PreferenceProvider.createSharedPreferencesFromContext(context)
        val manifest = BrandManifest.fromJson(prefs.getString(BrandStore.manifestKey(uuid), null))
        // JSON is returned when the manifest has either a brand identity or a policy.
        if (!manifest.hasBrandIdentity() && !manifest.hasPolicy()) return@withContext null
        BrandManifest.json.encodeToString(BrandManifest.serializer(), manifest)
    }

    override suspend fun readConfigYaml(uuid: UUID): String? = withContext(Dispatchers.IO) {
        // Only profiles with an imported record expose a config, so a pending-only profile yields
        // null.
        ImportedDao().queryByUUID(uuid) ?: return@withContext null
        val file = File(context.importedDir, "$uuid/config.yaml")
        if (!file.isFile) return@withContext null
        // Any failure while reading or redacting the file yields null instead of the raw text.
        try {
            XDriveSecretRedactor.redactConfigYaml(file.readText())
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The raw `config.yaml` of an imported profile, or null when it can't be read (unknown profile,
     * missing file or read failure). Unlike [readProxyEntryYaml] this is NOT scoped to a single
     * entry — it returns the whole file.
     */
    override suspend fun readImportedConfigYaml(uuid: UUID): String? = withContext(Dispatchers.IO) {
        ImportedDao().queryByUUID(uuid) ?: return@withContext null
        val file = File(context.importedDir, "$uuid/config.yaml")
        // isFile is false both for a path that does not exist and for a directory, so either case
        // returns null before any read is tried.
        if (!file.isFile) return@withContext null
        try {
            file.readText()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The raw YAML of a single proxy entry in an imported profile, or null when the profile is
     * unknown, its `config.yaml` is missing, or the entry can't be extracted. Extracted from the
     * parsed snapshot of the profile's `config.yaml`.
     */
    override suspend fun readProxyEntryYaml(uuid: UUID, proxyName: String): String? = withContext(Dispatchers.IO) {
        ImportedDao().queryByUUID(uuid) ?: return@withContext null
        val file = File(context.importedDir, "$uuid/config.yaml")
        if (!file.isFile) return@withContext null
        try {
            // Parse and extraction exceptions become null, so callers cannot tell them apart from an
            // unknown profile.
            snapshots.getOrParseSnapshot(uuid, file).extractProxyEntry(proxyName)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Preview of an imported profile's `proxy-groups` as a JSON object of group name to row, taken
     * from the engine when available and otherwise parsed from the YAML. The object is empty if the
     * profile is unknown, the file is missing or oversized, or parsing fails.
     */
    override suspend fun readProxyGroupsPreview(uuid: UUID): String? = withContext(Dispatchers.IO) {
        val preview: Map<*, *> = run {
            ImportedDao().queryByUUID(uuid) ?: return@run emptyMap<String, Any>()
            val importedDir = context.importedDir
            val yamlFile = File(importedDir, "$uuid/config.yaml")
            // Every failure path returns an empty map, so callers cannot tell an unknown profile from a
            // parse error.
            if (!yamlFile.isFile) return@run emptyMap<String, Any>()
            // Files larger than 8 MiB are not previewed
            if (yamlFile.length() > 8388608L) {
                return@run emptyMap<String, Any>()
            }
            try {
                val root = snapshots.getOrParseSnapshot(uuid, yamlFile)
                val fromEngine = snapshots.engineProxyGroupsPreview(uuid, yamlFile, root)
                // Only a null engine result sends the work to the YAML parser, which also gets the
                // config's directory.
                fromEngine
                    ?: ProxyGroupsYamlPreview.parseProxyGroupsPreview(root, yamlFile.parentFile)
            } catch (e: Exception) {
                emptyMap<String, Any>()
            }
        }
        encodeAny(preview).toString()
    }

    /** Transport preview for an imported profile as JSON; see [readProxyGroupsPreview]. */
    override suspend fun readProxyTransports(uuid: UUID): String? = withContext(Dispatchers.IO) {
        val transports: Map<*, *> = run {
            ImportedDao().queryByUUID(uuid) ?: return@run emptyMap<String, Any>()
            val yamlFile = File(context.importedDir, "$uuid/config.yaml")
            if (!yamlFile.isFile) return@run emptyMap<String, Any>()
            // Files larger than 8 MiB are not previewed
            if (yamlFile.length() > 8388608L) {
                return@run emptyMap<String, Any>()
            }
            try {
                // Parsing uses the same snapshot call as the other readers, and any error it throws
                // becomes an empty map below.
                val root = snapshots.getOrParseSnapshot(uuid, yamlFile)
                ProxyTransportYamlPreview.parse(root, yamlFile.parentFile)
            } catch (e: Exception) {
                emptyMap<String, Any>()
            }
        }
        encodeAny(transports).toString()
    }

    /**
     * Remember that [group] should select [name], scoped to one imported profile. Profiles that are
     * not imported are ignored.
     */
    override suspend fun rememberProxySelection(uuid: UUID, group: String, name: String) = withContext(Dispatchers.IO) {
        ImportedDao().queryByUUID(uuid) ?: return@withContext
        // The group name is stored in the proxy field.
        SelectionDao().setSelected(
            Selection(uuid = uuid, proxy = group, selected = name)
        )
    }

    /**
     * Stores each profile's position in [uuids] as its order in both the imported and pending tables;
     * unparsable and duplicate entries are skipped.
     */
    override suspend fun reorder(uuids: ArrayList<String>) = withContext(Dispatchers.IO) {
        // For example, [b, junk, a, b] becomes [b, a], so b gets 0 and a gets 1; profiles not in the
        // list keep their old values.
        val parsed = uuids.mapNotNull { runCatching { UUID.fromString(it) }.getOrNull() }.distinct()
        parsed.forEachIndexed { index, uuid ->
            ImportedDao().setImportedAt(uuid, index.toLong())
            PendingDao().setPendingAt(uuid, index.toLong())
        }
    }

    /**
     * Save new desync settings (JSON) for a desync-only profile. Rewrites the `imported` row and, if
     * one exists, the `pending` row of the profile. Gives the error when the settings are malformed,
     * the profile is unknown or is not a desync-only profile, else null.
     */
    override suspend fun updateDesyncSettings(uuid: UUID, settingsJson: String): String? = withContext(Dispatchers.IO) {
        val settings = DesyncProfileSettings.decode(settingsJson)
            ?: return@withContext "malformed desync settings"
        // Encoding runs before any lookup, so if it fails neither row is touched.
        val encoded = settings.encode()
        val imported = ImportedDao().queryByUUID(uuid)
            ?: return@withContext "profile $uuid not found"
        if (imported.desyncSettings == null) return@withContext "profile $uuid is not a desync-only profile"
        ImportedDao().update(imported.copy(desyncSettings = encoded))
        // If there is no pending row, nothing is written for it; a new row is never created.
        PendingDao().queryByUUID(uuid)?.let { pending ->
            PendingDao().update(pending.copy(desyncSettings = encoded))
        }
        null
    }

    override suspend fun createDesyncOnly(name: String, settingsJson: String): UUID =
        records.createDesyncOnly(name, settingsJson)

    override suspend fun readDesyncOverlay(uuid: UUID): String? = desyncOverlay.read(uuid)

    override suspend fun writeDesyncOverlay(uuid: UUID, overlayJson: String): String? =
        desyncOverlay.write(uuid, overlayJson)

    override suspend fun checkConfigScript(uuid: UUID, source: String): String? =
        configScripts.checkConfigScript(source, uuid)?.message

    override suspend fun writeConfigScript(uuid: UUID, source: String, enabled: Boolean): String? =
        configScripts.writeConfigScript(uuid, enabled, source)?.message

    /** The config script state as JSON. */
    override suspend fun readConfigScript(uuid: UUID): String? =
        json.encodeToString(ConfigScriptState.serializer(), configScripts.readConfigScript(uuid))

    override suspend fun removeProxyGroup(uuid: UUID, name: String): String? =
        removeProxyGroup(uuid, proxyEditor, name).failedAs("proxy group was not removed")

    override suspend fun previewRemoveProxyGroup(uuid: UUID, name: String): String? =
        withContext(Dispatchers.IO) {
            previews.previewConfigMutation(uuid, {
                ProxyGroupsYamlEdit.removeGroupByName(it, name) ?: throw IllegalArgumentException("Proxy group was not found")
            }, "Proxy groups") { layer -> layer.copy(relayGroups = layer.relayGroups.filter { it.name != name }) }
        }

    override suspend fun appendRelayProxyGroup(uuid: UUID, name: String, providers: ArrayList<String>): String? =
        appendRelayProxyGroup(uuid, proxyEditor, name, providers).failedAs("proxy group was not added")

    override suspend fun previewAppendRelayProxyGroup(uuid: UUID, name: String, providers: ArrayList<String>): String? =
        withContext(Dispatchers.IO) {
            previews.previewConfigMutation(
                uuid,
                { AppendRelayGroupEdit(1, name, providers)(it) as String },
                "Proxy groups",
            ) { AppendRelayGroupEdit(0, name, providers)(it) as UserLayer }
        }

    override suspend fun writeProxyProviderLabelsJson(uuid: UUID, labelsJson: String): String? =
        writeProxyProviderLabelsJson(uuid, proxyEditor, labelsJson).failedAs("labels were not written")

    override suspend fun readProxyProviderLabelsJson(uuid: UUID): String? =
        readProxyProviderLabelsJson(uuid, proxyEditor)

    override suspend fun setProxyDialerProxy(uuid: UUID, target: String, dialer: String?): String? =
        setProxyDialerProxy(uuid, proxyEditor, target, dialer).failedAs("proxy was not found")

    override suspend fun previewSetProxyDialerProxy(uuid: UUID, target: String, dialer: String?): String? =
        previewSetProxyDialerProxy(uuid, proxyEditor, target, dialer)

    /** The chains as a JSON array of `target\u001Fdialer\u001Fpath` lines. */
    override suspend fun listProxyDialerChains(uuid: UUID): String? =
        json.encodeToString(ListSerializer(String.serializer()), listProxyDialerChains(uuid, proxyEditor))

    override suspend fun clearAllProxyDialerChains(uuid: UUID): String? =
        clearAllProxyDialerChains(uuid, proxyEditor).failedAs("no saved proxy chains")

    override suspend fun previewClearAllProxyDialerChains(uuid: UUID): String? =
        previewClearAllProxyDialerChains(uuid, proxyEditor)

    override suspend fun readProxyProvidersYaml(uuid: UUID): String? = readProxyProvidersYaml(uuid, proxyEditor)

    override suspend fun replaceProxyProvidersYaml(uuid: UUID, yaml: String): String? =
        replaceProxyProvidersYaml(uuid, proxyEditor, yaml).failedAs("proxy providers were not replaced")

    override suspend fun previewReplaceProxyProvidersYaml(uuid: UUID, yaml: String): String? =
        withContext(Dispatchers.IO) {
            previews.previewConfigMutation(uuid, { it.mergeTopLevelMapBlock("proxy-providers", yaml) }, "Proxy providers") {
                it.copy(proxyProvidersYaml = yaml)
            }
        }

    override suspend fun mergeRuleProviderYaml(uuid: UUID, ruleProvidersYaml: String, prependRuleLine: String): String? =
        routingEditor.mergeRuleProviderYaml(uuid, ruleProvidersYaml, prependRuleLine).failedAs("rule providers were not merged")

    override suspend fun previewMergeRuleProviderYaml(uuid: UUID, ruleProvidersYaml: String, prependRuleLine: String): String? =
        withContext(Dispatchers.IO) { previews.previewRuleDryRun(uuid, routingEditor.dryRunMergeRuleProvider(uuid, ruleProvidersYaml, prependRuleLine)) }

    override suspend fun readRuleState(uuid: UUID): String? = routingEditor.readRuleState(uuid)

    override suspend fun readRuleEditorBundle(uuid: UUID): String? = routingEditor.readRuleEditorBundle(uuid)

    override suspend fun applyRuleState(uuid: UUID, stateJson: String): String? =
        routingEditor.applyRuleState(uuid, stateJson).failedAs("rules were not applied")

    override suspend fun previewRuleStateYaml(uuid: UUID, stateJson: String): String? =
        routingEditor.previewRuleStateYaml(uuid, stateJson)

    override suspend fun readRuleProvidersYaml(uuid: UUID): String? = routingEditor.readRuleProvidersYaml(uuid)

    override suspend fun replaceRuleProvidersYaml(uuid: UUID, yaml: String): String? =
        routingEditor.replaceRuleProvidersYaml(uuid, yaml).failedAs("rule providers were not replaced")

    override suspend fun previewReplaceRuleProvidersYaml(uuid: UUID, yaml: String): String? =
        withContext(Dispatchers.IO) {
            previews.previewConfigMutation(uuid, { it.mergeTopLevelMapBlock("rule-providers", yaml) }, "Rule providers") {
                it.copy(ruleProvidersYaml = yaml)
            }
        }

    override suspend fun applyYamlPreview(previewId: String): String? =
        withContext(Dispatchers.IO) { previews.applyYamlPreview(previewId) }.failedAs("the preview is stale or unknown")

    override suspend fun queryDnsHostsConfigJson(uuid: UUID): String? = routingEditor.queryDnsHostsConfigJson(uuid)

    override suspend fun previewSetDnsHosts(uuid: UUID, configJson: String): String? = withContext(Dispatchers.IO) {
        val config = json.decodeFromString(DnsHostsConfig.serializer(), configJson)
        previews.previewConfigMutation(uuid, renderDnsHosts(config), "DNS & Hosts", replaceDnsHosts(config))
    }

    override suspend fun isDnsHostsManaged(uuid: UUID): Boolean = routingEditor.isDnsHostsManaged(uuid)

    override suspend fun setDnsHostsManaged(uuid: UUID, managed: Boolean) = routingEditor.setDnsHostsManaged(uuid, managed)

    override suspend fun queryTunnelsConfigJson(uuid: UUID): String? = routingEditor.queryTunnelsConfigJson(uuid)

    override suspend fun previewSetTunnels(uuid: UUID, configJson: String): String? = withContext(Dispatchers.IO) {
        val config = json.decodeFromString(TunnelsConfig.serializer(), configJson)
        previews.previewConfigMutation(uuid, renderTunnels(config), "Tunnels", replaceTunnels(config))
    }

    override suspend fun isTunnelsManaged(uuid: UUID): Boolean = routingEditor.isTunnelsManaged(uuid)

    override suspend fun setTunnelsManaged(uuid: UUID, managed: Boolean) = routingEditor.setTunnelsManaged(uuid, managed)

    /** An edit's wire result: null when it went through, else [error]. */
    private fun Boolean.failedAs(error: String): String? = if (this) null else error

    /** [value] (maps, lists, strings, numbers, booleans, serializable rows) as JSON. */
    private fun encodeAny(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to encodeAny(v) })
        is Iterable<*> -> JsonArray(value.map { encodeAny(it) })
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        else -> json.encodeToJsonElement(serializer(value::class.java), value)
    }
}
