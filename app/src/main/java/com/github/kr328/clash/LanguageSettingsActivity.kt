/*
 * The language picker screen: LanguageSettingsDesign stores the checked language, and this
 * activity applies it as the app's locale (an empty tag follows the system language).
 */
package com.github.kr328.clash

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.github.kr328.clash.design.LanguageSettingsDesign
import kotlinx.coroutines.isActive

class LanguageSettingsActivity : BaseActivity<LanguageSettingsDesign>() {
    override suspend fun main() {
        val design = LanguageSettingsDesign(this, uiStore)
        setContentDesign(design)

        while (isActive) {
            when (design.requests.receive()) {
                LanguageSettingsDesign.Request.ApplyLanguage -> {
                    val tag = uiStore.appLanguage.tag
                    AppCompatDelegate.setApplicationLocales(
                        if (tag.isEmpty()) LocaleListCompat.getEmptyLocaleList()
                        else LocaleListCompat.forLanguageTags(tag),
                    )
                }
            }
        }
    }
}
