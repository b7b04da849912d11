package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProxyDelayObserverProxy

internal class RunPerProxyHealthCheckPerProxy(
    private val runtime: MainProxyRuntime,
    private val group: String,
    private val testUrl: String
) {
    suspend operator fun invoke(manager: IClashManager) {
        // Wraps the runtime as the delay observer passed to the per-proxy health check.
        val proxy = IProxyDelayObserverProxy(1, runtime)
        // Delays arrive through the observer callback, not as a return value.
        manager.healthCheckPerProxy(group, testUrl, proxy)
    }
}
