/*
 * Fetches proxy group names, letting the activity's UI store setting decide whether non-selectable
 * groups are excluded from the list.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

private fun queryProxyNames(manager: IClashManager, dashboard: MainDashboard): List<String> {
    val UiStore = dashboard.activity.uiStore
    return manager.queryProxyGroupNames(UiStore.proxyExcludeNotSelectable)
}
