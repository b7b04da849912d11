/*
 * Holds a profile UUID and a new name, and passes both to the manager's renameImported when
 * invoked.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

/** Renames an imported profile. */
class RenameImportedProfileAction(
    private val uuid: UUID,
    private val better: String,
) {
    suspend operator fun invoke(profileManager: IProfileManager) {
        profileManager.renameImported(uuid, better)
    }
}
