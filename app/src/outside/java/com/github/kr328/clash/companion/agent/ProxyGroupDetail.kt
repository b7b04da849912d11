/*
 * Builds a clash-service query that fetches one proxy group's details, with its proxies in default
 * sort order.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.remote.IClashManager

internal fun proxyGroupDetail(group: String): IClashManager.() -> Any? =
    { queryProxyGroup(group, ProxySort.Default) }
