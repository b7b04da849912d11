/*
 * Asks the profile manager to update each imported profile that is not of File type, and counts
 * thrown failures in a counter the caller owns instead of stopping.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import kotlin.jvm.internal.Ref

/** Updates every imported, non-file profile; [failed] accumulates per-profile failures. */
class UpdateAllProfilesAction(private val failed: Ref.IntRef) {
    suspend operator fun invoke(profileManager: IProfileManager) {
        profileManager.queryAll().forEach {
            if (!it.imported)
                return@forEach
            if (it.type == Profile.Type.File)
                return@forEach
            try {
                profileManager.update(it.uuid, null)
            } catch (_: Throwable) {
                // Catching here lets the loop go on to the remaining profiles; for example, two
                // failing updates leave the counter two higher.
                failed.element++
            }
        }
    }
}
