/*
 * Writes one proxy's delay value into the activity's current design; while design is null, nothing
 * is patched.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.patchSingleProxyDelay

internal class RunSingleProxyHealthCheckOnDelay(
    private val runtime: MainProxyRuntime,
    private val group: String,
    private val proxyName: String,
    private val effective: Int
) {
    suspend operator fun invoke() {
        runtime.activity.design?.patchSingleProxyDelay(group, proxyName, effective)
    }
}
