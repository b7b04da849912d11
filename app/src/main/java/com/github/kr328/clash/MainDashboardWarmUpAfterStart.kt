/*
 * Once the proxy engine has started, shows the active profile as pinging, waits for the engine and
 * a newer profile load, refreshes the dashboard, then warms the last-used group's subtree and
 * patches its refreshed details.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.patchProxyDetails
import com.github.kr328.clash.design.setPingingProfile
import com.github.kr328.clash.service.model.Profile

internal suspend fun MainDashboard.warmUpAfterStart(active: Profile, loadEpochSnapshot: Int) {
    val host = activity
    val ui: MainDesign? = host.design
    try {
        ui?.setPingingProfile(active.uuid)
        val rt = host.proxyRuntime
        rt.waitForProxyEngineReady()
        rt.waitForProfileLoadEpochAfter(loadEpochSnapshot)
        // The first fetch shows the loaded profile before the warm-up, which may take time.
        if (ui != null) fetch(ui)
        rt.warmedGroups.clear()
        val warm = rt.warmUpGroupSubtreeOf(host, host.uiStore.proxyLastGroup)
        if (ui != null) fetch(ui)
        if (warm.isNotEmpty()) {
            val details = rt.refreshRuntimeGroupDetails(warm)
            if (details.isNotEmpty()) ui?.patchProxyDetails(details)
        }
    } finally {
        // Runs even when a wait or fetch throws or is cancelled, so the pinging mark is cleared.
        ui?.setPingingProfile(null)
    }
}
