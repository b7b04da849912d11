/*
 * Rewrites the stored order in both tables from a list of uuid strings.
 */
package com.github.kr328.clash.service

import okhttp3.Cookie
import java.util.UUID

/**
 * Stores each profile's position in [uuids] as its order in both the imported and pending tables;
 * unparsable and duplicate entries are skipped.
 */
suspend fun ProfileManager.reorder(uuids: ArrayList<String>) {
    // For example, [b, junk, a, b] becomes [b, a], so b gets 0 and a gets 1; profiles not in the
    // list keep their old values.
    val parsed = uuids.mapNotNull { runCatching { UUID.fromString(it) }.getOrNull() }.distinct()
    parsed.forEachIndexed { index, uuid ->
        Cookie.ImportedDao().setImportedAt(uuid, index.toLong())
        Cookie.PendingDao().setPendingAt(uuid, index.toLong())
    }
}
