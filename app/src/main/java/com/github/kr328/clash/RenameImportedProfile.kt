/*
 * Asks the given manager to rename the stored profile uuid to the stored name.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

import java.util.UUID

/**
 * Persists a new display name for an imported profile via IPC.
 */
class RenameImportedProfile(
    private val uuid: UUID,
    private val better: String,
) {
    suspend fun run(manager: IProfileManager) {
        manager.renameImported(uuid, better)
    }
}
