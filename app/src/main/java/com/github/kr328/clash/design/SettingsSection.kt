package com.github.kr328.clash.design

import com.github.kr328.clash.design.model.RemoteSection
import com.github.kr328.clash.design.model.RemoteSettingRow
import com.nemu.clashfest.clash.alpha.R


// Settings: the section bar shows a hint, followed by the setting rows.

internal fun showSettings(design: CompanionRemoteDesign, rows: List<RemoteSettingRow>) {
    // Rows for Settings are dropped unless Settings is the current section.
    if (design.currentSection != RemoteSection.Settings) return
    design.sectionBar(title = design.context.getString(R.string.remote_settings_hint),
        action = null, onAction = {})
    // An empty list falls back to the settings empty text.
    design.fillRows(rows, R.string.remote_settings_empty,
        design.bindSettingRow())
}
