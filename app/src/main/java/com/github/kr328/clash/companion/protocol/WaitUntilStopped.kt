package com.github.kr328.clash.companion.protocol

import com.github.kr328.clash.companion.agent.CompanionRemoteControl

/**
 * Poll every 200 ms until the core reports stopped; returns true once it has.
 */
internal suspend fun CompanionRemoteControl.waitUntilStopped(): Boolean {
    // No timeout: this only returns once running() reports false.
    while (true) {
        if (!running()) return true
        kotlinx.coroutines.delay(200)
    }
}
