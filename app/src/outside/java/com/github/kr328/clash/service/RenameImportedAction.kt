/*
 * Renames an imported profile, copies the new name into its pending row if one exists, and then
 * broadcasts a change for the UUID.
 */
package com.github.kr328.clash.service

import androidx.room.CoroutinesRoom
import com.github.kr328.clash.service.data.Database_Impl
import com.github.kr328.clash.service.data.`PendingDao_Impl$5`
import com.github.kr328.clash.service.util.sendProfileChanged
import java.util.UUID
import okhttp3.Cookie

class RenameImportedAction(
    private val name: String,
    private val uuid: UUID,
    private val records: ProfileRecords,
) {
    suspend operator fun invoke() {
        val trimmed = name.trim()
        // A blank name, a missing profile or an unchanged name all return without writing anything
        // or sending a notification.
        if (trimmed.isBlank()) return

        val imported = Cookie.ImportedDao().queryByUUID(uuid) ?: return
        if (imported.name == trimmed) return

        Cookie.ImportedDao().update(imported.copy(name = trimmed))

        // The pending row is updated too, because pending values take priority when a Profile is
        // built and the old name would otherwise still show.
        Cookie.PendingDao().queryByUUID(uuid)?.also {
            val pendingDao = Cookie.PendingDao()
            val updated = it.copy(name = trimmed)
            CoroutinesRoom.execute(
                pendingDao.emitter as Database_Impl,
                `PendingDao_Impl$5`(pendingDao, updated, 1),
            )
        }

        records.context.sendProfileChanged(uuid)
    }
}
