/*
 * Stores a proxy group choice per profile, writing a Selection row only after the imported lookup
 * succeeds.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.Selection
import okhttp3.Cookie
import java.util.UUID

/**
 * Remember that [group] should select [name], scoped to one imported profile. Profiles that are
 * not imported are ignored.
 */
suspend fun ProfileManager.rememberProxySelection(uuid: UUID, group: String, name: String) {
    Cookie.ImportedDao().queryByUUID(uuid) ?: return
    // The group name is stored in the proxy field.
    Cookie.SelectionDao().setSelected(
        Selection(uuid = uuid, proxy = group, selected = name)
    )
}
