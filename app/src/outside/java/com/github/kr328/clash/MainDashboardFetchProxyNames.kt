/*
 * Asks the engine client for proxy-group names, passing uiStore's proxyExcludeNotSelectable flag
 * as the filter.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal fun MainDashboard.fetchProxyNames(client: IClashManager): List<String> {
    return client.queryProxyGroupNames(activity.uiStore.proxyExcludeNotSelectable)
}
