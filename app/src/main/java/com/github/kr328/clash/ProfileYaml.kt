package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

/**
 * Reads the YAML entry of the proxy [proxyName] from the profile [profile].
 */
suspend fun IProfileManager.readProfileYaml(profile: Profile, proxyName: String): String? {
    // Looks the entry up by profile UUID; null means no YAML entry was returned.
    return readProxyEntryYaml(profile.uuid, proxyName)
}
