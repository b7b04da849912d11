/*
 * Stores on the main thread one node's delay that the engine reported for a group; the node is no
 * longer pending.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sets the delay of [proxy] in the known details of [group] to [delay] ms. */
suspend fun MainDesign.patchSingleProxyDelay(group: String, proxy: String, delay: Int) {
    withContext(Dispatchers.Main) {
        proxyDetails[group]?.let { details ->
            proxyDetails[group] = details.copy(
                proxies = details.proxies.map { if (it.name == proxy) it.copy(delay = delay) else it },
            )
        }
        pendingPingNodes.remove(proxy)
        nodePickerRender?.invoke()
    }
}
