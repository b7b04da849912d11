/*
 * Starts the proxy again after the device boots or the app is updated. It is disabled until the
 * user turns on auto restart in the app settings (AppSettingsActivity.autoRestart).
 */
package com.github.kr328.clash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.startClashService

class RestartReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED -> {
                // Without a profile there is nothing to run; a missing VPN permission can only be
                // granted in the app, so the service is then not started either.
                if (ServiceStore(context).activeProfile != null) {
                    context.startClashService()
                }
            }
        }
    }
}
