/*
 * Fetches desync status into the design, passing the current clashRunning broadcast flag.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.remote.Remote

internal suspend fun MainActivity.refreshDesyncTelemetry(design: MainDesign) {
    dashboard.fetchDesyncStatus(design, null, Remote.broadcasts.clashRunning)
}
