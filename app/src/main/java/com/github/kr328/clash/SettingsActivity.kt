/*
 * The settings hub: shows SettingsDesign and starts the settings screen behind the card the user
 * taps. Only cards whose screens are part of the app start anything; the full card-to-screen table
 * is SettingsActivityRequestHandler, which joins once all eight screens exist.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.SettingsDesign
import com.github.kr328.clash.design.SettingsDesign.Request
import kotlinx.coroutines.isActive

class SettingsActivity : BaseActivity<SettingsDesign>() {
    override suspend fun main() {
        val design = SettingsDesign(this)
        setContentDesign(design)

        while (isActive) {
            when (design.requests.receive()) {
                Request.StartMetaFeatures -> startActivity(MetaFeatureSettingsActivity::class.intent)
                else -> Unit
            }
        }
    }
}
