/*
 * Saves the chosen proxy name for a group through the profile manager, keyed by the profile's
 * uuid.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

private suspend fun IProfileManager.rememberProxySelectionFor(
    profile: Profile,
    group: String,
    name: String,
) {
    rememberProxySelection(
        profile.uuid,
        group,
        name,
    )
}
