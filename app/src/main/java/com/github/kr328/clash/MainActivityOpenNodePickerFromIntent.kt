/*
 * Waits until the main screen exposes an imported active profile, then switches to the Home tab
 * and opens the node picker for that profile.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.MainDesign.MainTab
import com.github.kr328.clash.design.openNodePicker
import kotlinx.coroutines.delay

internal suspend fun MainActivity.openNodePickerFromIntent() {
    // Poll until the design exposes an imported active profile.
    repeat(12) {
        val activeProfile = (design as? MainDesign)?.activeProfileForQuickActions
            ?.takeIf { it.imported }
        if (activeProfile != null) {
            (design as? MainDesign)?.let { currentDesign ->
                currentDesign.selectTab(MainTab.Home)
                currentDesign.openNodePicker(activeProfile)
            }
            return
        }

        delay(250)
    }
}
