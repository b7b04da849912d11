/*
 * Tells the user, with a long toast, that no pairings exist, and does nothing else.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R

internal suspend fun CompanionActivity.showPairingsDialogAction() {
    design?.showToast(R.string.companion_no_pairings, ToastDuration.Long)
}
