/*
 * Stores an enum-style setting through the client, then shows the Settings section.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.SettingValue
import com.github.kr328.clash.design.CompanionRemoteDesign
import com.github.kr328.clash.design.model.RemoteSection

internal suspend fun CompanionRemoteActivity.setEnumSettingRemote(request: CompanionRemoteDesign.Request) {
    val client = client
    val enumSetting = request as CompanionRemoteDesign.Request.SetEnum
    // The chosen enum value is sent as a plain string, SettingValue.Str, under the request's key.
    client.setSetting(enumSetting.key, SettingValue.Str(enumSetting.value))
    showSection(RemoteSection.Settings)
}
