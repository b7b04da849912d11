/*
 * Handles the delay callbacks for a single proxy test. Any error text turns the delay into
 * Int.MAX_VALUE, and the result is logged. The design patch is launched on the activity scope, so
 * it runs after onDelay returns.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.service.remote.IProxyDelayObserver
import kotlinx.coroutines.launch

internal class RunSingleProxyHealthCheckObserver(
    private val runtime: MainProxyRuntime,
    private val group: String,
    private val proxy: String
) : IProxyDelayObserver {
    override fun onDelay(delay: Int, group: String, proxy: String, err: String) {
        // The log below prints the raw delay, not this value.
        val effective =
            if (err.isNotEmpty()) Int.MAX_VALUE else delay
        Log.d("single ping: $group / $proxy -> ${delay}ms err='$err'")
        runtime.activity.launch { RunSingleProxyHealthCheckOnDelay(runtime, group, proxy, effective)() }
    }

    override fun onComplete(err: String?) {
        if (err != null) Log.w("single ping: $group / $proxy failed: $err")
    }
}
