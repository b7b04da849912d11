/*
 * Sets the tunnel-starting flag in both state and binding on the main thread, then reapplies the
 * power visuals.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainDesign.setTunnelStarting(starting: Boolean) {
    withContext(Dispatchers.Main) {
        tunnelStartingState = starting
        binding.tunnelStarting = starting
        applyPowerVisuals()
    }
}
