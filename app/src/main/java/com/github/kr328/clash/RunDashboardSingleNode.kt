/*
 * Pings one named node in a group by delegating to the activity's proxy runtime.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile

internal suspend fun runDashboardSingleNode(activity: MainActivity, design: MainDesign, prof: Profile, group: String, name: String) =
    activity.proxyRuntime.pingSingleNode(design, prof, group, name)
