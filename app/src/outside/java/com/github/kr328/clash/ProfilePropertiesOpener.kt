/*
 * Clones the profile through withProfile, then opens PropertiesActivity on the uuid that the clone
 * callback returns.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile

/**
 * 配置项溢出菜单：复制配置后在 PropertiesActivity 中打开副本。
 */
class ProfilePropertiesOpener(
    private val actions: MainProfileActions,
    private val profile: Profile,
) {
    suspend fun run() {
        val uuid = withProfile(ProfileCloneUuid(profile)::invoke)
        val am = actions.activity
        am.startActivity(PropertiesActivity::class.intent.setUUID(uuid))
    }
}
