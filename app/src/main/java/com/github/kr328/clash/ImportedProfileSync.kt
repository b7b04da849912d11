/*
 * Brings an imported profile into the engine: the engine runs only the active profile, so the
 * profile is made the active one and the service loads it.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

/** Makes the imported [profile] the active one, so the engine loads its groups. */
suspend fun IProfileManager.importedProfileSync(profile: Profile) {
    setActive(profile)
}
