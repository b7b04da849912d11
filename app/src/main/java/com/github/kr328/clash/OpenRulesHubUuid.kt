/*
 * The lookup step of opening the rules hub: which profile the hub opens on.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

/** Returns the active profile's UUID, or null if no profile is active or it is not imported. */
internal suspend fun IProfileManager.openRulesHubUuid(): UUID? {
    val profile = queryActive()
    // A profile that exists but is not imported yields null as well, the same as no active
    // profile.
    return if (profile != null && profile.imported) profile.uuid else null
}
