/*
 * Shows the long "starting" toast, and does nothing when there is no design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R

suspend fun CompanionActivity.showStartingToast() {

    design?.showToast(R.string.companion_starting, ToastDuration.Long, { })
}
