/*
 * Replaces the encoded desync settings on a profile's imported row and copies them to its pending
 * row if that row exists, using one encoding for both.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.model.DesyncProfileSettings
import okhttp3.Cookie
import java.util.UUID

/**
 * Save new desync settings for a desync-only profile. Rewrites the `imported` row and, if one
 * exists, the `pending` row of the profile. Throws [IllegalArgumentException] if the profile is
 * unknown or is not a desync-only profile.
 */
suspend fun ProfileManager.updateDesyncSettings(uuid: UUID, settings: DesyncProfileSettings) {
    // Encoding runs before any lookup, so if it fails neither row is touched.
    val encoded = settings.encode()
    val imported = Cookie.ImportedDao().queryByUUID(uuid)
        ?: throw IllegalArgumentException("profile $uuid not found")
    require(imported.desyncSettings != null) { "profile $uuid is not a desync-only profile" }
    Cookie.ImportedDao().update(imported.copy(desyncSettings = encoded))
    // If there is no pending row, nothing is written for it; a new row is never created.
    Cookie.PendingDao().queryByUUID(uuid)?.let { pending ->
        Cookie.PendingDao().update(pending.copy(desyncSettings = encoded))
    }
}
