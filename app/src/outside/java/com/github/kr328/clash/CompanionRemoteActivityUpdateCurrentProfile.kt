/*
 * Updates the currently active profile, showing a toast before and after.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R

private suspend fun CompanionRemoteActivity.updateCurrentProfile() {
    // The profile list is fetched and cached only if none is held; an empty active name returns
    // before any toast.
    val active = (profiles ?: client.profiles().also { profiles = it })
        .active.takeIf { it.isNotEmpty() } ?: return
    remote.showToast(R.string.remote_updating, ToastDuration.Short)
    client.updateProfile(active)
    remote.showToast(R.string.remote_done, ToastDuration.Short)
}
