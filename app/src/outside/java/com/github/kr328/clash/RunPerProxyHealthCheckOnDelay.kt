/*
 * Patches one proxy's delay into the activity's design; nothing is written while design is null.
 */
package com.github.kr328.clash

internal class RunPerProxyHealthCheckOnDelay(
    private val runtime: MainProxyRuntime,
    private val group: String,
    private val proxy: String,
    private val effective: Int
) {
    suspend operator fun invoke() {
        runtime.activity.design?.patchSingleProxyDelay(group, proxy, effective)
    }
}
