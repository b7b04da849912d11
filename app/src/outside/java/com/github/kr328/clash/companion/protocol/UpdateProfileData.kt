/*
 * Applies a profile update by calling applyProfileUpdate inside withProfile.
 */
package com.github.kr328.clash.companion.protocol

import com.github.kr328.clash.service.model.Profile

suspend fun CompanionRemoteControl.updateProfileData(profile: Profile) {
    withProfile { applyProfileUpdate(profile) }
}
