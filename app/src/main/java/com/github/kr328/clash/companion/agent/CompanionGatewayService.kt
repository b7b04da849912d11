/*
 * The companion agent's gateway service: while it runs it publishes its state (running, the port
 * it listens on, its certificate fingerprint) for the dashboard and the companion screens. The
 * HTTPS server it runs comes with the companion agent's own work; until then it is not in the
 * manifest, so starting it does nothing.
 */
package com.github.kr328.clash.companion.agent

import android.app.Service
import android.content.Intent
import android.os.IBinder

class CompanionGatewayService : Service() {
    companion object {
        /** Whether the gateway runs. */
        @Volatile
        var running: Boolean = false

        /** The port the gateway listens on; 0 while it doesn't. */
        @Volatile
        var port: Int = 0

        /** The SHA-256 fingerprint of the gateway's certificate, once it serves. */
        @Volatile
        var fingerprint: String? = null
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
