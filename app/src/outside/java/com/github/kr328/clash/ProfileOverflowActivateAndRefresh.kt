/*
 * Activates a profile inside withProfile, which supplies the manager as receiver, then refreshes
 * the dashboard.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile

internal class ProfileOverflowActivateAndRefresh(
    private val actions: MainProfileActions,
    private val design: MainDesign,
    private val profile: Profile,
) {
    suspend fun run() {
        withProfile {
            ProfileOverflowActivate(actions, design, profile).run(this)
        }
        // The fetch also runs when activation was skipped for an unimported profile.
        actions.activity.dashboard.fetch(design)
    }
}
