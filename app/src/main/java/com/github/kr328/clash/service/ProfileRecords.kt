/*
 * Keeps profile records in two Room tables, pending and imported, together with the matching
 * per-UUID directories, and turns them into Profile objects. A pending row and directory hold
 * edits that are not yet imported. Every field is read from the pending row first and from the
 * imported row second. New rows get a position from nextProfileOrder, and the caller must hold
 * profileOrderLock while it does so, so that the chosen order and the insert happen as one step.
 * patch and clone copy the imported files into the pending directory before they write the pending
 * row.
 */
package com.github.kr328.clash.service

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.github.kr328.clash.common.util.AgeKeyUrl.Split
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.data.ImportedDaoQueryTask
import com.github.kr328.clash.service.data.ImportedDao_Impl
import com.github.kr328.clash.service.data.Pending
import com.github.kr328.clash.service.data.PendingDao
import com.github.kr328.clash.service.data.PendingDaoWriteTask
import com.github.kr328.clash.service.data.PendingDaoQueryTask
import com.github.kr328.clash.service.data.PendingDao_Impl
import com.github.kr328.clash.service.model.DesyncProfileSettings
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.generateProfileUUID
import com.github.kr328.clash.service.util.getDirectoryLastModified
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.pendingDir
import java.io.FileNotFoundException
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Profile persistence and metadata helpers (UUID keys, pending/imported rows).
 */
class ProfileRecords(
    val context: RemoteService,
    val store: ServiceStore,
) {
    /**
     * Callers hold this lock from reading the next order until the row is inserted, so two
     * concurrent creates cannot both read the same MAX and end up with the same profileOrder.
     */
    val profileOrderLock = Mutex()

    /**
     * Loads both rows for the UUID and lets buildProfile merge them, so the result is null only
     * when neither row can supply every required field.
     */
    internal suspend fun resolveProfile(uuid: UUID): Profile? {
        val imported = ImportedDao().queryByUUID(uuid)
        val pending = PendingDao().queryByUUID(uuid)

        return buildProfile(uuid, imported, pending)
    }

    /**
     * Each required field takes the pending value if a pending row exists, otherwise the imported
     * value, and returns null when both rows are missing. The active flag compares only the
     * imported UUID against the store, so a profile that is only pending is never active. The
     * timestamp comes from the pending directory if there is one, then from imported
     * subscription.yaml, then from the imported directory, and finally falls back to -1.
     */
    internal fun buildProfile(uuid: UUID, imported: Imported?, pending: Pending?): Profile? {
        val active = store.activeProfile

        return Profile(
            uuid,
            pending?.name ?: imported?.name ?: return null,
            pending?.type ?: imported?.type ?: return null,
            pending?.source ?: imported?.source ?: return null,
            active != null && imported?.uuid == active,
            pending?.interval ?: imported?.interval ?: return null,
            pending?.upload ?: imported?.upload ?: return null,
            pending?.download ?: imported?.download ?: return null,
            pending?.total ?: imported?.total ?: return null,
            pending?.expire ?: imported?.expire ?: return null,
            getDirectoryLastModified(context.pendingDir.resolve(uuid.toString()))
                ?: run {
                    val dir = context.importedDir.resolve(uuid.toString())
                    // When the imported subscription.yaml exists, its own modification time is
                    // preferred over the newest time found in the directory.
                    val clash = dir.resolve("subscription.yaml").takeIf { it.isFile }
                    when {
                        clash != null -> clash.lastModified()
                        else -> getDirectoryLastModified(dir) ?: -1L
                    }
                },
            imported != null,
            pending != null,
            pending?.ageSecretKey ?: imported?.ageSecretKey,
            pending?.desyncSettings ?: imported?.desyncSettings,
        )
    }

    internal suspend fun scheduleUpdate(uuid: UUID) {
        // Only imported profiles are scheduled, and a UUID that exists only in pending does
        // nothing.
        val imported = ImportedDao().queryByUUID(uuid) ?: return

        ProfileReceiver.scheduleNext(context, imported)
    }

    suspend fun create(type: Profile.Type, name: String, rawSource: String): UUID {
        val uuid = generateProfileUUID()

        // An age secret key may follow the source after '#'
        val hashIndex = rawSource.indexOf('#')
        // A raw source of "u#age-secret-key-1q" gives source "u" and key "AGE-SECRET-KEY-1Q". A
        // fragment that does not start with that prefix leaves the whole string, '#' included, as
        // the source with no key.
        val parsed = if (hashIndex < 0) {
            Split(rawSource, null)
        } else {
            val fragment = rawSource.substring(hashIndex + 1).trim()
            if (!fragment.startsWith("AGE-SECRET-KEY-", ignoreCase = true)) {
                Split(rawSource, null)
            } else {
                Split(rawSource.substring(0, hashIndex), fragment.uppercase(Locale.ROOT))
            }
        }

        // The counters start at zero because no subscription data has been fetched yet for this
        // new row.
        profileOrderLock.withLock {
            val order = nextProfileOrder()
            PendingDao().insert(
                Pending(
                    uuid = uuid,
                    name = name,
                    type = type,
                    source = parsed.source,
                    interval = 0,
                    upload = 0,
                    download = 0,
                    total = 0,
                    expire = 0,
                    profileOrder = order,
                    ageSecretKey = parsed.ageSecretKey,
                ),
            )
        }

        val dir = context.pendingDir.resolve(uuid.toString())
        // The directory is cleared and then rebuilt, so every new pending profile starts with only
        // an empty config.yaml and a providers folder.
        dir.deleteRecursively()
        dir.mkdirs()

        dir.resolve("config.yaml").createNewFile()
        dir.resolve("providers").mkdir()

        return uuid
    }

    /**
     * Subscription **desync-only** row: pending-only row carrying the validated [desyncSettingsJson],
     * with an empty profile dir under pending.
     */
    suspend fun createDesyncOnly(name: String, desyncSettingsJson: String): UUID {
        // Decoding rejects bad JSON with an exception before any row is written. The stored text
        // is then re-encoded from the decoded value rather than copied from the input.
        val validated =
            DesyncProfileSettings.decode(desyncSettingsJson) ?: throw IllegalArgumentException("malformed desync settings")
        val uuid = generateProfileUUID()
        profileOrderLock.withLock {
            val order = nextProfileOrder()
            PendingDao().insert(
                Pending(
                    uuid = uuid,
                    name = name,
                    type = Profile.Type.File,
                    source = "",
                    interval = 0,
                    upload = 0,
                    download = 0,
                    total = 0,
                    expire = 0,
                    profileOrder = order,
                    ageSecretKey = null,
                    desyncSettings = DesyncProfileSettings.json.encodeToString(DesyncProfileSettings.serializer(), validated),
                ),
            )
        }
        val dir = context.pendingDir.resolve(uuid.toString())
        dir.deleteRecursively()
        dir.mkdirs()
        // Unlike create, no config.yaml is written here, only the providers folder.
        dir.resolve("providers").mkdir()
        return uuid
    }

    /**
     * Returns one more than the largest profileOrder found in either table. A table with no rows
     * counts as -1, so with both tables empty the result is 0. If imported has a max of 4 and
     * pending a max of 7, the result is 8. Hold profileOrderLock around this call and the insert
     * that follows.
     */
    suspend fun nextProfileOrder(): Long {
        val importedDao = ImportedDao() as ImportedDao_Impl
        val importedQuery = RoomSQLiteQuery.acquire("SELECT MAX(profileOrder) FROM imported", 0)
        val maxI = CoroutinesRoom.execute(
            importedDao.db,
            false,
            CancellationSignal(),
            ImportedDaoQueryTask(importedDao, importedQuery, 4),
        ) as Long? ?: -1L

        val pendingDao = PendingDao() as PendingDao_Impl
        val pendingQuery = RoomSQLiteQuery.acquire("SELECT MAX(profileOrder) FROM pending", 0)
        val maxP = CoroutinesRoom.execute(
            pendingDao.db,
            false,
            CancellationSignal(),
            PendingDaoQueryTask(pendingDao, pendingQuery, 3),
        ) as Long? ?: -1L

        return maxOf(maxI, maxP) + 1
    }

    suspend fun patch(uuid: UUID, name: String, rawSource: String, interval: Long, defaultAgeSecretKey: String?) {
        // An age secret key may follow the source after '#'
        val hashIndex = rawSource.indexOf('#')
        val parsed = if (hashIndex < 0) {
            Split(rawSource, null)
        } else {
            val fragment = rawSource.substring(hashIndex + 1).trim()
            if (!fragment.startsWith("AGE-SECRET-KEY-", ignoreCase = true)) {
                Split(rawSource, null)
            } else {
                Split(rawSource.substring(0, hashIndex), fragment.uppercase(Locale.ROOT))
            }
        }
        val effectiveAgeKey = parsed.ageSecretKey ?: defaultAgeSecretKey
        // When share links are locked for this UUID, the stored source is kept, pending first and
        // then imported, and the parsed source is used only when no stored source exists. A blank
        // age key is stored as null.
        val effectiveSource = when {
            !store.subscriptionShareLinksLockedFor(uuid) -> parsed.source
            else -> {
                val pending = PendingDao().queryByUUID(uuid)
                when {
                    pending?.source != null -> pending.source
                    else -> ImportedDao().queryByUUID(uuid)?.source ?: parsed.source
                }
            }
        }
        // When a pending row already exists, it is updated in place, keeping its order and desync
        // settings, and the counters are reset to zero.
        PendingDao().queryByUUID(uuid)?.also {
            val updated = it.copy(
                name = name,
                source = effectiveSource,
                interval = interval,
                upload = 0,
                download = 0,
                total = 0,
                expire = 0,
                ageSecretKey = effectiveAgeKey?.takeIf { key -> key.isNotBlank() },
            )
            val pendingDao = PendingDao() as PendingDao_Impl
            CoroutinesRoom.execute(
                pendingDao.db,
                true,
                PendingDaoWriteTask(pendingDao, updated, 1),
            )

            return
        }

        // With no pending row, the imported files are copied into the pending directory under the
        // same UUID. A new pending row is then created that keeps the imported order and desync
        // settings. A FileNotFoundException is thrown if neither row exists.
        val imported = ImportedDao().queryByUUID(uuid)
            ?: throw FileNotFoundException("profile $uuid not found")

        cloneImportedFiles(uuid, uuid)

        PendingDao().insert(
            Pending(
                uuid = imported.uuid,
                name = name,
                type = imported.type,
                source = effectiveSource,
                interval = interval,
                upload = 0,
                download = 0,
                total = 0,
                expire = 0,
                ageSecretKey = effectiveAgeKey?.takeIf { it.isNotBlank() },
                profileOrder = imported.profileOrder,
                desyncSettings = imported.desyncSettings,
            ),
        )
    }

    suspend fun clone(uuid: UUID): UUID {
        val newUuid = generateProfileUUID()
        val imported = ImportedDao().queryByUUID(uuid)
            ?: throw FileNotFoundException("profile $uuid not found")

        // The files are copied before the row is written, so a missing imported directory throws
        // before any pending row appears. The copy always gets type File and a fresh order.
        cloneImportedFiles(uuid, newUuid)

        profileOrderLock.withLock {
            val order = nextProfileOrder()
            PendingDao().insert(
                Pending(
                    uuid = newUuid,
                    name = imported.name,
                    type = Profile.Type.File,
                    source = imported.source,
                    interval = imported.interval,
                    upload = imported.upload,
                    download = imported.download,
                    total = imported.total,
                    expire = imported.expire,
                    profileOrder = order,
                    ageSecretKey = imported.ageSecretKey,
                    desyncSettings = imported.desyncSettings,
                ),
            )
        }

        return newUuid
    }

    fun cloneImportedFiles(src: UUID, dst: UUID) {
        val srcDir = context.importedDir.resolve(src.toString())
        val dstDir = context.pendingDir.resolve(dst.toString())

        if (srcDir.exists()) {
            // The destination is cleared first because copyRecursively without overwrite fails
            // when the target files already exist.
            dstDir.deleteRecursively()
            srcDir.copyRecursively(dstDir)
        } else {
            throw FileNotFoundException("profile $src not found")
        }
    }
}
