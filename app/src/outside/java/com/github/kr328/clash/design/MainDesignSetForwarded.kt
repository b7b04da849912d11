/*
 * Displays the combined forwarded traffic on the main thread.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainDesign.setForwarded(value: Long) {
    withContext(Dispatchers.Main) {
        // The high 32 bits carry tx and the low 32 bits carry rx, so 0x0000000100000002 yields 1
        // and 2 before scaling.
        val tx = (value ushr 32).scaleTraffic()
        val rx = (value and 0xFFFFFFFFL).scaleTraffic()

        binding.forward = (rx + tx).trafficString()
    }
}
