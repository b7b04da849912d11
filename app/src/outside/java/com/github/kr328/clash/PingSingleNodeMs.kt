/*
 * Asks the profile manager for the YAML entry of one named proxy, looked up under the profile's
 * uuid.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

internal class PingSingleNodeMs(
    private val profile: Profile,
    private val proxy: String,
) {
    suspend operator fun invoke(p: IProfileManager) =
        p.readProxyEntryYaml(profile.uuid, proxy)
}
