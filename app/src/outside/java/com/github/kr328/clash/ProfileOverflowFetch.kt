package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile

/**
 * 配置项溢出菜单：设为当前配置后刷新首页。
 */
class ProfileOverflowFetch(
    private val actions: MainProfileActions,
    private val design: MainDesign,
    private val profile: Profile,
) {
    suspend fun run() {
        withProfile(ProfileActivation(actions, design, profile)::invoke)
        // Refreshes the dashboard after activation so the home screen shows the new active
        // profile.
        actions.activity.dashboard.fetch(design)
    }
}
