/*
 * Queries the engine for one named proxy group, passing the proxy sort setting held in the
 * activity's UI store.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.service.remote.IClashManager

internal class RefreshRuntimeGroupDetailsDetail(private val runtime: MainProxyRuntime, private val group: String) {
    suspend operator fun invoke(manager: IClashManager): ProxyGroup =
        manager.queryProxyGroup(group, runtime.activity.uiStore.proxySort)
}
