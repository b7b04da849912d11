/*
 * Deletes a profile by its UUID through an IProfileManager that the caller must supply.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

internal class ProfileDeleteAction(
    private val profile: Profile,
) {
    suspend fun run(manager: IProfileManager) {
        manager.delete(profile.uuid)
    }
}
