/*
 * Returns the profile list from profileManager's queryAll for the dashboard.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile

internal suspend fun MainDashboard.fetchProfiles(): List<Profile> =
    profileManager.queryAll()
