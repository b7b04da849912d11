/*
 * Starts a delay test through the manager and sends the results to the observer: with a node it
 * tests just that node in the group, and without one it tests every proxy in the group. A missing
 * url is passed as an empty string.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProxyDelayObserver

internal class CompanionRemoteControlTestDelay(
    private val node: String?,
    private val group: String,
    private val url: String?,
    private val observer: IProxyDelayObserver,
) {
    suspend operator fun invoke(manager: IClashManager) {
        if (node != null) {
            manager.healthCheckProxy(group, node, url ?: "", observer)
        } else {
            manager.healthCheckPerProxy(group, url ?: "", observer)
        }
    }
}
