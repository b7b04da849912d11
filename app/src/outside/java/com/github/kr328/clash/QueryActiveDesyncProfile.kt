/*
 * Suspends to get the active profile from the profile manager, returning a null result unchanged.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

private suspend fun queryActiveProfile(manager: IProfileManager): Profile? {
    return manager.queryActive()
}
