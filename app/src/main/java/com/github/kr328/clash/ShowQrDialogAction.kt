/*
 * Shows the companion_no_lan string as a long toast, and does nothing else.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R

internal suspend fun CompanionActivity.showQrDialogAction() {
    design?.showToast(R.string.companion_no_lan, ToastDuration.Long)
}
