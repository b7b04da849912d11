/*
 * The hide-launcher-icon switch of the app settings: turns the main activity's launcher alias off
 * while the option is on.
 */
package com.github.kr328.clash

import android.content.pm.PackageManager
import com.github.kr328.clash.common.constants.Components

/**
 * Maps an on/off option to the enabled state of the main activity launcher alias.
 */
internal class AppSettingsActivityMark(private val receiver: AppSettingsActivity) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // The launcher alias is disabled while the option is on.
        val state = if (enabled) {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        }

        // DONT_KILL_APP asks the package manager not to kill the app's process while the component
        // state changes, so the running settings screen is not torn down by the switch.
        receiver.packageManager.setComponentEnabledSetting(
            Components.MAIN_ACTIVITY_ALIAS,
            state,
            PackageManager.DONT_KILL_APP,
        )
    }
}
