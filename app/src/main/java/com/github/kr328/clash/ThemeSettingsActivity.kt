/*
 * The theme settings screen: ThemeSettingsDesign stores the choices, and this activity rebuilds
 * the app's other screens in the new theme (the main screen rebuilds its design in place), and
 * itself when the change concerns it too.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.ThemeSettingsDesign
import com.github.kr328.clash.util.ApplicationObserver
import kotlinx.coroutines.isActive

class ThemeSettingsActivity : BaseActivity<ThemeSettingsDesign>() {
    override suspend fun main() {
        val design = ThemeSettingsDesign(this, uiStore)
        setContentDesign(design)
        applyWindowAppearance(design.context)

        while (isActive) {
            when (design.requests.receive()) {
                ThemeSettingsDesign.Request.ReCreateAllActivities -> {
                    recreateOtherActivities()
                    recreate()
                }
                ThemeSettingsDesign.Request.ReCreateOtherActivities -> recreateOtherActivities()
            }
        }
    }

    /** Rebuilds every live activity of the app but this one. */
    private fun recreateOtherActivities() {
        ApplicationObserver.createdActivities.filter { it !== this && !it.isFinishing }.forEach {
            if (it is MainActivity) it.softRecreateRequests.trySend(Unit) else it.recreate()
        }
    }
}
