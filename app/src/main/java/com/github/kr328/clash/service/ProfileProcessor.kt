/*
 * The locks and checks around fetching and committing profiles (see ProfileProcessorApply.kt): one
 * profile is processed at a time, profile rows and directories change under one lock, and a pending
 * profile must have usable fields before it is fetched. Also stages an imported profile as a
 * pending copy for an update, and reads the per-profile User-Agent settings of a fetch.
 */
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.data.Pending
import com.github.kr328.clash.service.data.PendingDao
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.pendingDir
import java.io.FileNotFoundException
import java.net.URI
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object ProfileProcessor {
    /** Held for a whole fetch-and-commit, so only one profile is processed at a time. */
    val processLock = Mutex()

    /** Held while profile rows and directories are read or moved. */
    val profileLock = Mutex()

    /**
     * Throws [IllegalArgumentException] when [pending] can't be fetched: a blank name, or a URL
     * profile whose source is not an http(s) URL.
     */
    fun enforceFieldValid(pending: Pending) {
        require(pending.name.isNotBlank()) { "Empty name" }
        if (pending.type == Profile.Type.Url) {
            val scheme = runCatching { URI(pending.source).scheme }.getOrNull()?.lowercase()
            require(scheme == "http" || scheme == "https") { "Invalid url: ${pending.source}" }
        }
    }

    /**
     * Makes the imported profile [uuid] ready to be fetched again: unless it already has pending
     * edits, its files and row are copied into pending. Throws [FileNotFoundException] when it is
     * not imported.
     */
    suspend fun stageUpdate(context: Context, uuid: UUID) = profileLock.withLock {
        val imported = ImportedDao().queryByUUID(uuid) ?: throw FileNotFoundException("profile $uuid not found")
        if (PendingDao().queryByUUID(uuid) != null) return@withLock
        val source = context.importedDir.resolve(uuid.toString())
        val target = context.pendingDir.resolve(uuid.toString())
        target.deleteRecursively()
        source.copyRecursively(target)
        PendingDao().insert(
            Pending(
                uuid = imported.uuid,
                name = imported.name,
                type = imported.type,
                source = imported.source,
                interval = imported.interval,
                upload = imported.upload,
                download = imported.download,
                total = imported.total,
                expire = imported.expire,
                createdAt = imported.createdAt,
                profileOrder = imported.profileOrder,
                ageSecretKey = imported.ageSecretKey,
                desyncSettings = imported.desyncSettings,
            ),
        )
    }
}

/** The User-Agent profile [uuid] fetches with, or null for the app's own. */
internal fun getUserAgent(context: Context, uuid: UUID): String? =
    ServiceStore(context).rawPrefs.getString("subscription_user_agent_$uuid", null)

/** True when profile [uuid] must be fetched with its own User-Agent only (no retry without it). */
internal fun isStrictUserAgent(context: Context, uuid: UUID): Boolean =
    ServiceStore(context).rawPrefs.getBoolean("subscription_user_agent_strict_$uuid", false)
