/*
 * Marks the given profile active by handing it to the manager's setActive.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

suspend fun IProfileManager.activateProfile(profile: Profile) {
    setActive(profile)
}
