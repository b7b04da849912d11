/*
 * Stores a boolean setting through the client's setSetting, wrapped as SettingValue.Bool, then
 * shows the Settings section once that call returns.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.SettingValue
import com.github.kr328.clash.design.CompanionRemoteDesign
import com.github.kr328.clash.design.model.RemoteSection

internal suspend fun CompanionRemoteActivity.setBoolSettingRemote(request: CompanionRemoteDesign.Request) {
    val client = client
    // Any request other than SetBool fails this cast.
    val boolSetting = request as CompanionRemoteDesign.Request.SetBool
    client.setSetting(boolSetting.key, SettingValue.Bool(boolSetting.value))
    showSection(RemoteSection.Settings)
}
