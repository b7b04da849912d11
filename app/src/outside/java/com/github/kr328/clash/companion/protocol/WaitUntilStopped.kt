package com.github.kr328.clash.companion.protocol

/**
 * Poll every 200 ms until the core reports stopped; returns true once it has.
 */
suspend fun CompanionRemoteControl.waitUntilStopped(): Boolean {
    // No timeout: this only returns once running() reports false.
    while (true) {
        if (!running()) return true
        kotlinx.coroutines.delay(200)
    }
}
