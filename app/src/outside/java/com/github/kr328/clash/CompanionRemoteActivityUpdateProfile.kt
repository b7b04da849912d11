/*
 * Updates the profile named by the request, with a toast before and after. It then refetches the
 * profile list and redisplays it.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.CompanionRemoteDesign.Request
import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R

private suspend fun CompanionRemoteActivity.updateProfile(request: Request) {
    remote.showToast(R.string.remote_updating, ToastDuration.Short)
    client.updateProfile((request as Request.UpdateProfile).id)
    remote.showToast(R.string.remote_done, ToastDuration.Short)
    refetchProfiles()
    showProfiles()
}
