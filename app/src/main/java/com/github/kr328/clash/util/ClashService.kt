/*
 * Starting and stopping the engine's service (ClashService) from any of the app's screens,
 * shortcuts or remote controls.
 */
package com.github.kr328.clash.util

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.github.kr328.clash.common.compat.startForegroundServiceCompat
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.ClashService

/**
 * Starts the engine's service. In VPN mode, when the app does not hold the VPN permission yet,
 * nothing starts and the Intent that asks the user for it is returned; otherwise null.
 */
fun Context.startClashService(): Intent? {
    if (UiStore(this).enableVpn) {
        VpnService.prepare(this)?.let { return it }
    }

    startForegroundServiceCompat(Intent(this, ClashService::class.java))

    return null
}

/**
 * Stops the engine's service, if it runs.
 */
fun Context.stopClashService() {
    stopService(Intent(this, ClashService::class.java))
}
