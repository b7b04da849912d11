package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.remote.IClashManager

/** Queries the proxy group [group] in default order. */
internal fun proxyGroupQuery(group: String): IClashManager.() -> Any? =
    { queryProxyGroup(group, ProxySort.Default) }
