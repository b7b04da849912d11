/*
 * The last step of the file and URL imports: the imported profile becomes the active one.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

/** Marks [profile] active; a failure of setActive reaches the caller. */
internal suspend fun IProfileManager.activateImportedProfile(profile: Profile) {
    setActive(profile)
}
