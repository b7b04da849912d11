/*
 * Shows the long "pair invalid" toast, and does nothing when there is no design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R

suspend fun CompanionActivity.showPairInvalidToast() {

    design?.showToast(R.string.companion_pair_invalid, ToastDuration.Long, { })
}
