/*
 * Carries out a launcher shortcut or another app's request to toggle, start or stop the proxy
 * (Intents.ACTION_TOGGLE_CLASH / ACTION_START_CLASH / ACTION_STOP_CLASH) and finishes; it shows
 * nothing but the system's VPN consent dialog when a start needs it.
 */
package com.github.kr328.clash

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.remote.StatusClient
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService

class ExternalControlActivity : ComponentActivity() {
    /** Asks for the VPN permission; the start is tried again once it is granted. */
    private val vpnConsent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) startClashService()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Recreated while the consent dialog is up: its result still arrives here.
        if (savedInstanceState != null) return

        when (intent.action) {
            Intents.ACTION_TOGGLE_CLASH ->
                if (StatusClient(this, false).statusSnapshot().serviceRunning) stop() else start()
            Intents.ACTION_START_CLASH -> start()
            Intents.ACTION_STOP_CLASH -> stop()
            else -> Log.w("ExternalControlActivity: unknown action ${intent.action}")
        }

        if (!waitingForConsent) finish()
    }

    /** Set while the VPN consent dialog is up; the activity finishes when its result arrives. */
    private var waitingForConsent = false

    private fun start() {
        // A returned Intent is the VPN consent the system wants first.
        val consent = startClashService() ?: return
        waitingForConsent = true
        vpnConsent.launch(consent)
    }

    private fun stop() {
        stopClashService()
    }
}
