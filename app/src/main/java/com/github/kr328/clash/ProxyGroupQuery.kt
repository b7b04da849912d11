package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

/** Wraps [IClashManager.queryProxyGroup] with the UI [com.github.kr328.clash.core.model.ProxySort] from [MainProxyRuntime]. */
internal suspend fun IClashManager.queryGroupForUiSort(group: String, runtime: MainProxyRuntime) =
    queryProxyGroup(group, runtime.activity.uiStore.proxySort)
