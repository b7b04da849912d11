/*
 * Goes through every profile from the manager and updates each imported profile that is not File
 * type. Failed updates are counted in the caller's shared counter.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

import kotlin.jvm.internal.Ref

/**
 * Updates every imported, non-file profile via the profile manager and counts failures.
 */
class UpdateAllProfilesTask(private val failed: Ref.IntRef) {
    suspend fun run(manager: IProfileManager) {
        manager.queryAll().forEach {
            // Skipped profiles are not counted as failures.
            if (!it.imported || it.type == Profile.Type.File) return@forEach
            try {
                manager.update(it.uuid, null)
            } catch (e: Throwable) {
                // Keep updating the rest...
                failed.element++
            }
        }
    }
}
