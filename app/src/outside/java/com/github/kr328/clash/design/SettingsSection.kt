package com.github.kr328.clash.design

import com.github.kr328.clash.design.model.RemoteSection
import com.nemu.clashfest.clash.alpha.R

import java.util.ArrayList

// Settings: the section bar shows a hint, followed by the setting rows.

internal fun showSettings(design: CompanionRemoteDesign, rows: ArrayList<SettingRow>) {
    // Rows for Settings are dropped unless Settings is the current section.
    if (design.currentSection != RemoteSection.Settings) return
    sectionBar(design, title = design.context.getString(R.string.remote_settings_hint),
        trailingText = null, onClick = {})
    // An empty list falls back to the settings empty text.
    fillRows(design, rows, R.string.remote_settings_empty,
        itemActions2(design) { it.renderSetting() })
}
