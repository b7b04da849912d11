/*
 * Updates this one profile through the profile manager, then refreshes the dashboard shown by the
 * design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.withProfile

/**
 * Runs a profile manager action for the profile, then reloads the dashboard.
 */
internal class ProfileOverflowMenuFetch(
    private val actions: MainProfileActions,
    private val design: MainDesign,
    private val profile: Profile,
) {
    suspend fun run() {
        withProfile { update(profile.uuid, null) }
        // Runs after the update call returns, so the dashboard reloads the changed profile.
        actions.activity.dashboard.fetch(design)
    }
}
