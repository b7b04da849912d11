/*
 * Builds an action that records, through the profile manager, which proxy name was chosen for a
 * group in the given profile.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

internal fun rememberUserProxySelection(
    profile: UUID,
    group: String,
    name: String,
): suspend (IProfileManager) -> Unit {
    return { manager ->
        manager.rememberProxySelection(profile, group, name)

        // Any result of the call is discarded.
        Unit
    }
}
