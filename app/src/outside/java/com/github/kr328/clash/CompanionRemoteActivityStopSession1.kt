package com.github.kr328.clash

/** Clears the speed readout. */
internal suspend fun CompanionRemoteActivity.stopSession1() {
    // Both values null blank the readout, as on disconnect.
    remote.setSpeed(null, null)
}
