/*
 * Stopping here only clears the remote view's download and upload speed readout.
 */
package com.github.kr328.clash

internal suspend fun CompanionRemoteActivity.stopRemoteSession() {
    remote.setSpeed(null, null)
}
