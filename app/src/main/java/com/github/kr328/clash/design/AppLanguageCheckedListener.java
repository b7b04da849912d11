/*
 * Maps the checked button of a language RadioGroup to an AppLanguage, writes it to the design's
 * UiStore when it differs from the stored value, and then sends an ApplyLanguage request.
 */
package com.github.kr328.clash.design;

import android.widget.RadioGroup;

import com.github.kr328.clash.design.model.AppLanguage;
import com.github.kr328.clash.design.store.UiStore;
import com.nemu.clashfest.clash.alpha.R;

public final class AppLanguageCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final /* synthetic */ LanguageSettingsDesign design;

    public AppLanguageCheckedListener(LanguageSettingsDesign languageSettingsDesign) {
        this.design = languageSettingsDesign;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        AppLanguage appLanguage;
        if (i == R.id.language_en) {
            appLanguage = AppLanguage.English;
        } else if (i == R.id.language_ru) {
            appLanguage = AppLanguage.Russian;
        } else {
            // Any other id, including -1 when the group's selection is cleared, leaves appLanguage
            // null.
            if (i != R.id.language_zh) {
                appLanguage = null;
            } else {
                appLanguage = AppLanguage.Chinese;
            }
        }
        // A null result means no known language button, so it falls back to System.
        if (appLanguage == null) {
            appLanguage = AppLanguage.System;
        }
        // When the stored language already matches, both the store write and the request are
        // skipped, so re-checking the current button does nothing.
        if (design.store.getAppLanguage() != appLanguage) {
            UiStore store = design.store;
            store.setAppLanguage(appLanguage);
            // The request is sent only after the store has been given the new value.
            design.requests.offer(LanguageSettingsDesign.Request.ApplyLanguage);
        }
    }
}
