/*
 * Lists the stored paired agents and keeps that list current while DNS-SD browsing for
 * _clashctl._tcp services runs. main first renders the list, then starts discovery with a callback
 * that re-renders on the UI thread, and then re-renders each time the activity starts again.
 * showList rebuilds the design only when the loaded list differs from the one shown last. Clicking
 * an agent opens the remote-control screen for its device id. onDestroy stops browsing
 * (CompanionControlActivityDiscovery.kt).
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionDiscovery
import com.github.kr328.clash.companion.controller.ControllerStore
import com.github.kr328.clash.design.CompanionControlDesign
import kotlinx.coroutines.isActive

class CompanionControlActivity : BaseActivity<CompanionControlDesign>() {
    internal val store by lazy { ControllerStore(this) }
    private var discovery: CompanionDiscovery? = null
    private var shown: List<ControllerStore.PairedAgent>? = null

    override suspend fun main() {
        showList()
        discovery = startDiscovery { showList() }
        while (isActive) {
            when (events.receive()) {
                Event.ActivityStart -> showList()
                else -> {}
            }
        }
    }

    override fun onDestroy() {
        stopDiscovery(discovery)
        super.onDestroy()
    }

    private suspend fun showList() {
        val agents = store.load()
        // This equality check skips rebuilding the design when the discovery callback or a restart
        // loads a list that has not changed.
        if (agents == shown) return
        shown = agents
        val ui = CompanionControlDesign(
            this,
            agents,
            this::onAgentClick,
        )
        setContentDesign(ui)
    }

    private fun onAgentClick(deviceId: String) {
        CompanionControlActivityOpenRemote(this)(deviceId)
    }
}
