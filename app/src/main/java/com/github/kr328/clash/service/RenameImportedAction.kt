/*
 * Renames an imported profile, copies the new name into its pending row if one exists, and then
 * broadcasts a change for the UUID.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.data.PendingDao
import com.github.kr328.clash.service.util.sendProfileChanged
import java.util.UUID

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

        val imported = ImportedDao().queryByUUID(uuid) ?: return
        if (imported.name == trimmed) return

        ImportedDao().update(imported.copy(name = trimmed))

        // The pending row is updated too, because pending values take priority when a Profile is
        // built and the old name would otherwise still show.
        PendingDao().queryByUUID(uuid)?.also {
            PendingDao().update(it.copy(name = trimmed))
        }

        records.context.sendProfileChanged(uuid)
    }
}
