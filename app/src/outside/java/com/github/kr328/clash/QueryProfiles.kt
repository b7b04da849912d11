/*
 * Suspends and returns the profile manager's full profile list exactly as the manager gives it.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

private suspend fun queryProfiles(manager: IProfileManager): List<Profile> {
    return manager.queryAll()
}
