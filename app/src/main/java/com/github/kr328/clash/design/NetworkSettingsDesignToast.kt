/*
 * Shows the options-unavailable message as an indefinite toast, suspending while showToast runs.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R

suspend fun NetworkSettingsDesign.showOptionsUnavailableToast() {
    this.showToast(R.string.options_unavailable, ToastDuration.Indefinite)
}
