/*
 * The paired-agent list's LAN discovery: startDiscovery browses DNS-SD for _clashctl._tcp services
 * with a callback that re-renders the list on the UI thread; stopDiscovery stops browsing and
 * clears the resolve queue, but only if discovery had started.
 */
package com.github.kr328.clash

import android.net.nsd.NsdManager
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.companion.controller.CompanionDiscovery
import kotlinx.coroutines.launch

internal fun CompanionControlActivity.startDiscovery(showList: suspend () -> Unit): CompanionDiscovery {
        val dx = CompanionDiscovery(this) {
            runOnUiThread { launch { showList() } }
        }
        // Browse the local network for controller agents
        if (!dx.started) {
            dx.started = true
            dx.agents.clear()
            try {
                dx.nsd.discoverServices("_clashctl._tcp", NsdManager.PROTOCOL_DNS_SD, dx.discoveryListener)
            } catch (e: Exception) {
                Log.w("Companion: discovery error: ${e.message}")
                // Reset on failure so onDestroy does not try to stop a browse that never began.
                dx.started = false
            }
        }
        return dx
}

internal fun stopDiscovery(discovery: CompanionDiscovery?) {
        val dx = discovery
        if (dx != null && dx.started) {
            dx.started = false
            try {
                dx.nsd.stopServiceDiscovery(dx.discoveryListener)
            } catch (e: Exception) {
            }
            dx.resolveQueue.clear()
        }
}
