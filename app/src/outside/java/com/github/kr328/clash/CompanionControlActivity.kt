/*
 * Lists the stored paired agents and keeps that list current while DNS-SD browsing for
 * _clashctl._tcp services runs. main first renders the list, then starts discovery with a callback
 * that re-renders on the UI thread, and then re-renders each time the activity starts again.
 * showList rebuilds the design only when the loaded list differs from the one shown last. Clicking
 * an agent opens CompanionAgentActivity with the agent's base URL as its data. onDestroy stops
 * browsing and clears the resolve queue, but only if discovery had started.
 */
package com.github.kr328.clash

import android.content.Intent
import android.net.Uri
import android.net.nsd.NsdManager
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.companion.controller.CompanionDiscovery
import com.github.kr328.clash.companion.controller.ControllerStore
import com.github.kr328.clash.design.AppCrashedDesign
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CompanionControlActivity : BaseActivity() {
    private val store by lazy { ControllerStore(this) }
    private var discovery: CompanionDiscovery? = null
    private var shown: List<ControllerStore.PairedAgent>? = null

    override suspend fun main() {
        showList()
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
        discovery = dx
        while (isActive) {
            when (events.receive()) {
                Event.ActivityStart -> showList()
                else -> {}
            }
        }
    }

    override fun onDestroy() {
        val dx = discovery
        if (dx != null && dx.started) {
            dx.started = false
            try {
                dx.nsd.stopServiceDiscovery(dx.discoveryListener)
            } catch (e: Exception) {
            }
            dx.resolveQueue.clear()
        }
        super.onDestroy()
    }

    private suspend fun showList() {
        val agents = store.load()
        // This equality check skips rebuilding the design when the discovery callback or a restart
        // loads a list that has not changed.
        if (agents == shown) return
        shown = agents
        val ui = AppCrashedDesign(
            this,
            agents,
            this::onAgentClick,
        )
        setContentDesign(ui)
    }

    private fun onAgentClick(baseUrl: String) {
        startActivity(
            Intent(this, CompanionAgentActivity::class.java)
                .setData(Uri.parse(baseUrl))
        )
    }
}
