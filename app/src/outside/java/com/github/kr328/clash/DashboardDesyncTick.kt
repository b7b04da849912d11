/*
 * Launches a dashboard desync-status fetch on the given scope, so the caller returns without
 * waiting.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import kotlinx.coroutines.launch

internal fun MainActivity.dashboardDesyncTick(
    scope: kotlinx.coroutines.CoroutineScope,
    design: MainDesign,
    tick: Long,
) {
    scope.launch {
        dashboardDesyncFetch(design)
    }
}
