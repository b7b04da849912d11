/*
 * Launches a coroutine that updates all profiles through the activity's profile actions, so the
 * caller does not wait.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun CoroutineScope.dashboardUpdateAll(
    activity: MainActivity,
    design: MainDesign,
) {
    launch {
        activity.profileActions.updateAllProfiles(design)
    }
}
