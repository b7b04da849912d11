package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProxyDelayObserver
import kotlinx.coroutines.launch

internal class RunPerProxyHealthCheckPerProxy(
    private val runtime: MainProxyRuntime,
    private val group: String,
    private val testUrl: String
) {
    suspend operator fun invoke(manager: IClashManager) {
        // Wraps the runtime as the delay observer passed to the per-proxy health check.
        val observer = RuntimeDelayObserver(runtime)
        // Delays arrive through the observer callback, not as a return value.
        manager.healthCheckPerProxy(group, testUrl, observer)
    }
}

/**
 * Hands each delay result to [runtime] on its activity's scope; the end of the session needs nothing.
 */
private class RuntimeDelayObserver(private val runtime: MainProxyRuntime) : IProxyDelayObserver {
    override fun onComplete(error: String?) {
    }

    override fun onDelay(delay: Int, group: String, proxy: String, error: String) {
        // The callback is not run in place. It is launched on the activity scope, so
        // onDelay returns before the delay is patched into the design.
        runtime.activity.launch {
            RunSingleProxyHealthCheckOnDelay(
                runtime,
                group,
                proxy,
                if (error.isEmpty()) {
                    delay
                }
                else {
                    Int.MAX_VALUE
                }
            )()
        }
    }
}
