/*
 * Opens the quick-edit sheet for one profile and forwards each action picked there to the
 * activity's profile action handler.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile

private fun dashboardQuickEdit(
    activity: MainActivity,
    design: MainDesign,
    profile: Profile,
) {
    activity.showProfileQuickEditSheet(design, profile) { action ->
        activity.handleProfileAction(design, action)
    }
}
