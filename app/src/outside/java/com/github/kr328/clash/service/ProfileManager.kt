/*
 * Serves profile queries and updates for the remote service. Each suspending function switches to
 * the IO dispatcher before it touches the DAOs, shared preferences or files. Interval changes
 * write the imported record and any pending copy, then replace the alarm and broadcast the change.
 * Brand data is read from per-uuid preference keys and returned only when its manifest carries
 * identity or policy.
 */
package com.github.kr328.clash.service

import android.app.AlarmManager

import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.service.branding.BrandStore
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.data.PendingDao
import com.github.kr328.clash.service.data.SelectionDao
import com.github.kr328.clash.service.model.DesyncProfileSettings
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.ConfigComposer
import com.github.kr328.clash.service.util.XDriveSecretRedactor
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendProfileChanged

import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProfileManager(private val context: RemoteService) {
    private val records = ProfileRecords(context)

    suspend fun applySubscriptionUpdateInterval(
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

    suspend fun brandLogoPathFor(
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

    suspend fun checkDesyncSettings(settingsJson: String): String? = withContext(Dispatchers.IO) {
        val settings = DesyncProfileSettings.decode(settingsJson)
            ?: return@withContext "malformed desync settings"
        // Whatever the check returns is passed back as is.
        ConfigComposer.check(settings)
    }

    suspend fun queryAll(): List<Profile> = withContext(Dispatchers.IO) {
        // Order comes from this uuid list, and distinct keeps a duplicate uuid from yielding two
        // profiles.
        val uuids = ImportedDao().queryUuids()
            .map { it.uuid }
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

    suspend fun queryProxySelections(uuid: UUID): Map<String, String> = withContext(Dispatchers.IO) {
        // If a proxy name appears twice, associate keeps the last selection.
        SelectionDao().querySelections(uuid)
            .associate { it.proxy to it.selected }
    }

    suspend fun readBrandJsonFor(uuid: UUID): String? = withContext(Dispatchers.IO) {
        val prefs = PreferenceProvider.createSharedPreferencesFromContext(context)
        val manifest = BrandManifest.fromJson(prefs.getString(BrandStore.manifestKey(uuid), null))
        // JSON is returned when the manifest has either a brand identity or a policy.
        if (!manifest.hasBrandIdentity() && !manifest.hasPolicy()) return@withContext null
        BrandManifest.json.encodeToString(BrandManifest.serializer(), manifest)
    }

    suspend fun readConfigYaml(uuid: UUID): String? = withContext(Dispatchers.IO) {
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
}
