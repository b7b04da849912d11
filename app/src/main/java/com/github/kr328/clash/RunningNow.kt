/*
 * Reports whether the service is running, read from the status snapshot.
 */
package com.github.kr328.clash

import com.github.kr328.clash.remote.StatusClient

internal suspend fun MainActivity.isRunningNow(): Boolean {
    return StatusClient(this, false).statusSnapshot().serviceRunning
}
