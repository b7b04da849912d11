/*
 * Suspends to fetch the active profile from the profile manager, passing a null result through
 * unchanged.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

private suspend fun queryActiveProfile(manager: IProfileManager): Profile? {
    return manager.queryActive()
}
