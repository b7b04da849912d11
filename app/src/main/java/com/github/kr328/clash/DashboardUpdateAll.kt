/*
 * Updates all profiles through the activity's profile actions; the dashboard launches it, so the
 * select loop does not wait.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign

internal suspend fun MainActivity.updateAllProfiles(design: MainDesign) {
    profileActions.updateAllProfiles(design)
}
