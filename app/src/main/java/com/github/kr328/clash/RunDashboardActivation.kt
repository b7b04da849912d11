/*
 * Activates a profile only once it has been imported. An unsaved profile instead gets a long toast
 * whose action activates it unsaved. An imported one is made active and then has its global
 * selection checked with retries.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.activateUnsaved
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R

internal suspend fun MainActivity.activateProfile(
    design: MainDesign,
    profile: Profile,
) {
    if (!profile.imported) {
        design.showToast(R.string.active_unsaved_tips, ToastDuration.Long) {
            design.activateUnsaved(profile)
        }
        return
    }

    withProfile { activateProfile(profile) }
    proxyRuntime.ensureGlobalSelectionSafeWithRetry()
}
