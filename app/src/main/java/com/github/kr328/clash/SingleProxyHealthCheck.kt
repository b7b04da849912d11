/*
 * Asks the manager to health-check one proxy of a group, reporting through a per-proxy observer.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun MainProxyRuntime.healthCheckSingleProxy(manager: IClashManager, group: String, proxy: String) {
    manager.healthCheckProxy(group, proxy, "", RunSingleProxyHealthCheckObserver(this, group, proxy))
}
