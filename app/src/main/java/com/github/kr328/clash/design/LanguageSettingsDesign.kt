/*
 * The language picker: a header and one radio button per interface language, the stored choice
 * checked. Checking another language stores it and asks the activity to apply it
 * ([AppLanguageCheckedListener]).
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.DesignLanguageSettingsBinding
import com.github.kr328.clash.design.model.AppLanguage
import com.github.kr328.clash.design.store.UiStore
import com.nemu.clashfest.clash.alpha.R

class LanguageSettingsDesign(
    context: Context,
    /** Where the chosen language is stored. */
    @JvmField val store: UiStore,
) : Design<LanguageSettingsDesign.Request>(context) {
    /** What the picker asks the activity for. */
    enum class Request {
        ApplyLanguage
    }

    private val binding = DesignLanguageSettingsBinding.inflate(LayoutInflater.from(context))

    override val root: View
        get() = binding.root

    init {
        // Gives the layout's data-binding expressions a reference to this design.
        binding.self = this

        binding.header.screenTitle.text = context.getString(R.string.app_language)

        // Select the radio button matching the stored language
        val checkedId = when (store.appLanguage) {
            AppLanguage.System -> R.id.language_system
            AppLanguage.English -> R.id.language_en
            AppLanguage.Russian -> R.id.language_ru
            AppLanguage.Chinese -> R.id.language_zh
        }
        binding.languageGroup.check(checkedId)
        // The listener is set after the initial check, so setting the stored choice above does not
        // trigger it.
        binding.languageGroup.setOnCheckedChangeListener(AppLanguageCheckedListener(this))
    }
}
