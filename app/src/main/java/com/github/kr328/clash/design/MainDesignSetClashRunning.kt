/*
 * Records on the main thread whether Clash is running. A running state also clears the starting
 * flag before the power visuals are reapplied.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainDesign.setClashRunning(running: Boolean) {
    withContext(Dispatchers.Main) {
        clashRunningState = running
        binding.clashRunning = running
        if (running) {
            tunnelStartingState = false
            binding.tunnelStarting = false
        }
        applyPowerVisuals()
    }
}
