/*
 * Asks the profile manager to clone a profile by UUID and returns the manager's resulting UUID.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

import java.util.UUID

internal class ProfileCloneUuid(
    private val profile: Profile,
) {
    suspend fun run(manager: IProfileManager): UUID = manager.clone(profile.uuid)
}
