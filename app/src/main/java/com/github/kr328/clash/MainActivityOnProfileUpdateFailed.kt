/*
 * When a profile update fails, shows a toast with the profile name and the reason, or "Unknown" if
 * there is none. The toast offers an action that opens the logs screen. Nothing appears if the
 * UUID no longer resolves to a profile.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.Design
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID

internal suspend fun MainActivity.onProfileUpdateFailedAsync(reason: String?, uuid: UUID) {
    val profileName = withProfile { queryByUUID(uuid)?.name } ?: return

    (design as? Design<*>)?.showToast(
        getString(R.string.toast_profile_updated_failed, profileName, reason ?: "Unknown"),
        ToastDuration.Long,
    ) {
        setAction(R.string.view_logs) {
            startActivity(LogsActivity::class.intent)
        }
    }
}
