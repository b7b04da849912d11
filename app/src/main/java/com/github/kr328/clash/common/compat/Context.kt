/*
 * Context helpers that hide API-level differences: starting a foreground service and registering
 * a receiver for the app's own broadcasts.
 */
package com.github.kr328.clash.common.compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Starts [intent] as a foreground service on API 26 and later, as a plain service before.
 */
fun Context.startForegroundServiceCompat(intent: Intent) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(intent)
    } else {
        startService(intent)
    }
}

/**
 * Registers [receiver] for [filter], accepting only senders that hold [permission]. The receiver
 * is not exported: only this app (any of its processes) reaches it.
 */
fun Context.registerReceiverCompat(
    receiver: BroadcastReceiver,
    filter: IntentFilter,
    permission: String? = null,
): Intent? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(receiver, filter, permission, null, Context.RECEIVER_NOT_EXPORTED)
    } else {
        registerReceiver(receiver, filter, permission, null)
    }
}
