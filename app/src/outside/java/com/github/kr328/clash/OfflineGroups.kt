package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

/**
 * Proxy group preview read from the on-disk profile of [profile].
 */
suspend fun IProfileManager.readOfflineGroups(
    profile: Profile,
) = readProxyGroupsPreview(profile.uuid)
