/*
 * Validates, reads and stores a per-profile config script kept in the profile's user layer. A
 * check reads the imported profile's config.yaml and its stored name, then passes both with the
 * source to Clash.applyConfigScript. A write first refuses when the brand manifest saved in shared
 * preferences under a key built from the UUID locks scripts. It then checks an enabled, non-blank
 * source, saves the layer, and only afterwards refreshes the composed overlay and broadcasts a
 * profile change. A read uses the same preference key, so reads and writes agree on the lock.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigScriptError
import com.github.kr328.clash.core.model.ConfigScriptResult
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.model.ConfigScriptFailure
import com.github.kr328.clash.service.model.ConfigScriptState
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.ConfigComposer
import com.github.kr328.clash.service.util.UserLayer
import com.github.kr328.clash.service.util.UserLayerStore
import com.github.kr328.clash.service.util.UserScript
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.runnerFor
import com.github.kr328.clash.service.util.sendProfileChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

/**
 * Manages the per-subscription JavaScript config script.
 *
 * Persists the script source into the subscription's [UserLayer],
 * validates it against the profile config before storing it,
 * and recomposes the stored overlay once a fresh script is saved.
 */
class ProfileConfigScripts(
    private val context: RemoteService,
    private val store: ServiceStore,
    private val userLayerStore: UserLayerStore,
) {
    /**
     * Validates [source] by running it against the profile's current config and
     * returning the failure, or `null` when it applies cleanly.
     *
     * Runs on [Dispatchers.IO].
     */
    suspend fun checkConfigScript(source: String, uuid: UUID): ConfigScriptFailure? = withContext(Dispatchers.IO) {
        // A blank source counts as no script and passes without touching the disk or Clash.
        if (source.isBlank()) return@withContext null
        val file = File(context.importedDir, "$uuid/config.yaml").takeIf { it.isFile }
        // A missing file or a failed read both give an empty config, so the script still runs,
        // against empty input, rather than the check failing outright.
        val config = runCatching { file?.readText() }.getOrNull() ?: ""
        // An unknown profile gives an empty name instead of an error.
        val profileName = ImportedDao().queryByUUID(uuid)?.name ?: ""
        when (val result = Clash.applyConfigScript(config, source, profileName)) {
            is ConfigScriptResult.Success -> null
            is ConfigScriptResult.Failure -> ConfigScriptFailure(result.error, result.message)
        }
    }

    /**
     * The `config.js` for the profile: the source and its enabled flag as the
     * user last saved it (the enabled flag defaults to on), plus whether the
     * subscription operator has locked config scripts.
     */
    suspend fun readConfigScript(uuid: UUID): ConfigScriptState = withContext(Dispatchers.IO) {
        val layer = userLayerStore.load(uuid)
        val script = layer.script
        val prefs = PreferenceProvider.createSharedPreferencesFromContext(context)
        // A missing preference passes null to BrandManifest.fromJson, and only an explicit true
        // lockConfigScript locks, so null and false both leave scripts unlocked.
        val locked = BrandManifest.fromJson(
            prefs.getString("brand_manifest_$uuid", null),
        ).lockConfigScript == true
        // With no saved script, the result is an empty source that reads as enabled.
        ConfigScriptState(
            source = script?.source ?: "",
            enabled = script?.enabled ?: true,
            locked = locked,
        )
    }

    /**
     * Stores the `config.js` (enabled flag and source) and recomposes the
     * stored overlay. Returns `null` when the profile is unknown or the script
     * was stored; a non-null return is a lock or script-check failure and
     * nothing was stored.
     */
    suspend fun writeConfigScript(uuid: UUID, enabled: Boolean, source: String): ConfigScriptFailure? =
        withContext(Dispatchers.IO) {
            // An unknown profile returns null just like a successful store, so the result alone
            // cannot tell the two apart.
            ImportedDao().queryByUUID(uuid) ?: return@withContext null
            val prefs = PreferenceProvider.createSharedPreferencesFromContext(context)
            val locked = BrandManifest.fromJson(
                prefs.getString("brand_manifest_$uuid", null),
            ).lockConfigScript == true
            // The lock is checked before validation, so a locked profile gets this failure even
            // for a blank or disabled source.
            if (locked) {
                return@withContext ConfigScriptFailure(
                    ConfigScriptError.Runtime,
                    "config scripts are disabled by the subscription operator",
                )
            }
            // A blank source is "no script" whatever the toggle says; a real one is
            // checked against the config before it is stored.
            if (enabled && source.isNotBlank()) {
                // A disabled script skips this check and is stored unvalidated.
                val failure = checkConfigScript(source, uuid)
                if (failure != null) return@withContext failure
            }
            val current = userLayerStore.load(uuid)
            userLayerStore.save(
                uuid,
                if (source.isBlank()) {
                    // A blank source removes the script entry entirely, including its enabled
                    // flag, so a later read reports enabled as true even if false was sent.
                    current.copy(script = null)
                } else {
                    current.copy(script = UserScript(source = source, enabled = enabled))
                },
            )
            // Refresh the stored overlay with the saved source.
            runCatching {
                // A refresh failure is only logged; the layer is already saved, so the method
                // still broadcasts the change and returns null.
                ConfigComposer.refreshFromStore(
                    File(context.importedDir, uuid.toString()),
                    uuid,
                    context.importedDir,
                    store,
                    ConfigComposer.runnerFor(context, uuid, ImportedDao().queryByUUID(uuid)?.name ?: ""),
                    runnerFor(context, uuid),
                )
            }.onFailure { Log.w("ConfigScript: overlay refresh failed for $uuid", it) }
            // Sent only after the save and the refresh attempt, so listeners see the new layer.
            context.sendProfileChanged(uuid)
            null
        }
}
