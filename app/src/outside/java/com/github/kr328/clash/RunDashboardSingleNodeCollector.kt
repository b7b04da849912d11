/*
 * Launches a single-node ping for a profile, group and name triple in the given scope, and unlike
 * the selection path it does not cancel earlier launches.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun runDashboardSingleNodeCollector(
    scope: CoroutineScope,
    activity: MainActivity,
    design: MainDesign,
    request: Triple<Profile, String, String>,
) {
    val (prof, group, name) = request
    scope.launch {
        runDashboardSingleNode(activity, design, prof, group, name)
    }
}
