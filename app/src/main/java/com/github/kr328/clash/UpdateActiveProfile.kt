/*
 * Updates whichever profile the host marks active, with a toast before and after; the profile list
 * is fetched only when no cached copy exists.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R

// "Update active profile": find the active profile in the cached profile list
// (fetching the list once if it isn't cached yet), then run the same update
// flow used by the per-row Update button. Does nothing if no profile is active.
suspend fun CompanionRemoteActivity.updateActiveProfile() {
    val cached = profiles ?: client.profiles().also { profiles = it }
    // An empty active id returns before any toast or request is made.
    val activeId = cached.active.takeIf { it.isNotEmpty() } ?: return
    remote.showToast(R.string.remote_updating, ToastDuration.Short)
    client.updateProfile(activeId)
    remote.showToast(R.string.remote_done, ToastDuration.Short)
}
