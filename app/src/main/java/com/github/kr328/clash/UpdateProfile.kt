/*
 * Updates the profile named by an UpdateProfile request between two progress toasts, then reloads
 * the profile cache and shows the list.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.CompanionRemoteDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R

// Update one profile, then refetch and show the profile list.
suspend fun CompanionRemoteActivity.updateProfile(request: CompanionRemoteDesign.Request) {
    remote.showToast(R.string.remote_updating, ToastDuration.Short)
    client.updateProfile((request as CompanionRemoteDesign.Request.UpdateProfile).id)
    remote.showToast(R.string.remote_done, ToastDuration.Short)
    // The refetch runs after updateProfile returns, so the list is read once the update call has
    // finished.
    refetchProfiles()
    showProfiles()
}
