/*
 * Answers a broadcast by running an opportunistic update check on an IO coroutine, logging any
 * exception as a warning instead of letting it escape.
 */
package com.github.kr328.clash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.util.AppUpdateChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UpdateCheckReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                AppUpdateChecker.maybeOpportunisticCheck(context)
            } catch (e: Exception) {
                Log.w("Periodic update check failed: ${e.throwableMessage()}")
            } finally {
                // Runs in finally so the goAsync result is released whether the check succeeded or
                // threw.
                pending.finish()
            }
        }
    }
}
