/*
 * Shows the long "enable first" toast, and does nothing when there is no design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R

suspend fun CompanionActivity.showEnableFirstToast() {

    design?.showToast(R.string.companion_enable_first, ToastDuration.Long, { })
}
