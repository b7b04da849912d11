/*
 * Activates a profile through the profile manager, or shows a long toast offering creation when it
 * is not yet imported.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import com.nemu.clashfest.clash.alpha.R

internal class ProfileOverflowActivate(
    private val actions: MainProfileActions,
    private val design: MainDesign,
    private val profile: Profile,
) {
    suspend fun run(manager: IProfileManager) {
        // Unimported profiles are never activated; the toast's action calls createProfile with the
        // same UUID.
        if (!profile.imported) {
            design.showToast(
                R.string.active_unsaved_tips,
                ToastDuration.Long,
            ) {
                design.createProfile(profile.uuid)
            }
            return
        }
        manager.setActive(profile)
        // Runs after setActive so the global selection check sees the newly active profile.
        actions.activity.proxyRuntime.ensureGlobalSelectionSafeWithRetry()
    }
}
