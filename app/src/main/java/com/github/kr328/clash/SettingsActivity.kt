/*
 * The settings hub: shows SettingsDesign and starts the settings screen behind the card the user
 * taps, through SettingsActivityRequestHandler.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.SettingsDesign
import kotlinx.coroutines.isActive

class SettingsActivity : BaseActivity<SettingsDesign>() {
    override suspend fun main() {
        val design = SettingsDesign(this)
        setContentDesign(design)
        val handler = SettingsActivityRequestHandler(this)

        while (isActive) {
            handler(design.requests.receive())
        }
    }
}
