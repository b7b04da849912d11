/*
 * Launches a dashboard traffic fetch on the given scope, so the caller returns without waiting.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import kotlinx.coroutines.launch

internal fun MainActivity.dashboardTrafficTick(
    scope: kotlinx.coroutines.CoroutineScope,
    design: MainDesign,
    tick: Long,
) {
    scope.launch {
        dashboardTrafficFetch(design)
    }
}
