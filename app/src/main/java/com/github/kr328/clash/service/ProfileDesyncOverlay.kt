/*
 * Validates a profile's desync settings, stores them in its user layer, then recomposes the
 * overlay. The JSON is decoded first. The profile must then exist, must not be a desync-only
 * profile, and must not be blocked by the operator policy from operatorFor. When effective yields
 * enforced settings, a trial composition against subscription.yaml, or config.yaml when that is
 * absent, must produce non-blank YAML before anything is saved; the generated YAML itself is
 * discarded. Errors come back as strings, and null means the settings were stored.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.model.DesyncOverlayState
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.ConfigComposer
import com.github.kr328.clash.service.util.DESYNC_OPERATOR_DISABLED
import com.github.kr328.clash.service.util.DesyncOverlay
import com.github.kr328.clash.service.util.UserLayer
import com.github.kr328.clash.service.util.UserLayerStore
import com.github.kr328.clash.service.util.effective
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.operatorFor
import com.github.kr328.clash.service.util.runnerFor
import com.github.kr328.clash.service.util.sendProfileChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

/**
 * Manages the per-subscription desync settings.
 *
 * Persists the settings into the subscription's [UserLayer] and recomposes
 * the stored overlay once it is saved.
 */
class ProfileDesyncOverlay(
    private val context: RemoteService,
    private val store: ServiceStore,
    private val userLayerStore: UserLayerStore,
) {
    /**
     * Stores [overlayJson] (an encoded [DesyncOverlay]) for the profile and
     * recomposes the overlay. Returns a human-readable error, or null once the
     * settings are stored. The desync-only profile is excluded, and the
     * operator's lock applies here as well.
     */
    suspend fun write(uuid: UUID, overlayJson: String): String? = withContext(Dispatchers.IO) {
        // Decoding runs first, so malformed JSON is reported even for an unknown profile.
        val overlay = runCatching {
            DesyncOverlayState.json.decodeFromString(DesyncOverlay.serializer(), overlayJson)
        }.getOrElse { return@withContext "malformed desync settings" }

        val imported = ImportedDao().queryByUUID(uuid) ?: return@withContext "profile not found"
        // A non-null desyncSettings marks the desync-only profile, which is refused here.
        if (imported.desyncSettings != null) {
            return@withContext "a desync-only profile has no subscription"
        }
        val operatorPolicy = operatorFor(context, uuid)
        // The operator has disabled desync for this subscription
        if (operatorPolicy == DESYNC_OPERATOR_DISABLED) {
            return@withContext "desync is disabled by the subscription operator"
        }

        val profileDir = File(context.importedDir, uuid.toString())
        // A null result from effective skips the trial composition, so the settings are saved
        // without any config check.
        val enforced = effective(overlay, operatorPolicy)
        if (enforced != null) {
            // subscription.yaml is preferred and config.yaml is the fallback; with neither file
            // present, the write is refused before anything is stored.
            val yaml = File(profileDir, "subscription.yaml")
                .takeIf { it.isFile } ?: File(profileDir, "config.yaml")
                .takeIf { it.isFile }
                ?: return@withContext "the profile has no config yet"
            val result = Clash.composeDesyncOverlay(yaml.readText(), enforced.toRequest())
            val generated = result.yaml
            // Null or blank YAML counts as failure, and Clash's error message is returned when
            // present, otherwise a generic one.
            if (generated.isNullOrBlank()) return@withContext result.error ?: "desync could not be added"
        }

        val current = userLayerStore.load(uuid)
        // The decoded overlay is stored as the user sent it, not the enforced result of effective.
        userLayerStore.save(uuid, current.copy(desync = overlay))

        // Recompose the stored overlay with the saved settings.
        runCatching {
            // A failed refresh is only logged, and the write still counts as stored.
            com.github.kr328.clash.service.util.ConfigComposer.refreshFromStore(
                profileDir,
                uuid,
                context.importedDir,
                store,
                com.github.kr328.clash.service.util.ConfigComposer.runnerFor(context, uuid, imported.name),
                runnerFor(context, uuid),
            )
        }.onFailure { Log.w("Desync overlay: refresh failed for $uuid", it) }

        context.sendProfileChanged(uuid)
        null
    }

    /**
     * The profile's desync overlay as [DesyncOverlayState] JSON: the overlay the user stored, the
     * operator's policy ("deny" when the subscription disables desync, else "allow") and whether
     * the overlay takes effect.
     */
    suspend fun read(uuid: UUID): String = withContext(Dispatchers.IO) {
        val overlay = userLayerStore.load(uuid).desync
        val operatorPolicy = operatorFor(context, uuid)
        val state = DesyncOverlayState(
            overlay = overlay,
            operator = if (operatorPolicy == DESYNC_OPERATOR_DISABLED) "deny" else "allow",
            active = overlay != null && effective(overlay, operatorPolicy) != null,
        )
        DesyncOverlayState.json.encodeToString(DesyncOverlayState.serializer(), state)
    }
}
