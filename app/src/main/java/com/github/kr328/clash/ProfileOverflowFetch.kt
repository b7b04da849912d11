/*
 * Activates the profile through withProfile using ProfileActivation's callback, then refreshes the
 * dashboard with the same design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.withProfile

/**
 * 配置项溢出菜单：设为当前配置后刷新首页。
 */
internal class ProfileOverflowFetch(
    private val actions: MainProfileActions,
    private val design: MainDesign,
    private val profile: Profile,
) {
    suspend fun run() {
        withProfile(block = ProfileActivation(actions, design, profile)::invoke)
        // Also runs when activation only showed the unsaved-profile toast.
        actions.activity.dashboard.fetch(design)
    }
}
