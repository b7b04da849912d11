/*
 * Tells synchronously whether the proxy runs: whether the system lists the app's ClashService as
 * started (the engine's service, in whichever process it lives) and what the service's last
 * broadcast said.
 */
package com.github.kr328.clash.remote

import android.app.ActivityManager
import android.content.Context
import com.github.kr328.clash.service.ClashService

class StatusClient(
    private val context: Context,
    /** When true a failed system lookup throws; when false the engine state reads as unknown. */
    private val strict: Boolean,
) {
    /**
     * What is known now: [clashEngineActive] is null when the system cannot tell (no such
     * service listed, or the lookup failed).
     */
    data class StatusSnapshot(
        val clashEngineActive: Boolean?,
        val legacyVpnRunning: Boolean,
    ) {
        /** The engine's service runs: the system's answer when it has one, else the broadcast's. */
        val serviceRunning: Boolean
            get() = clashEngineActive ?: legacyVpnRunning

        /** The proxy runs (the same test as [serviceRunning]). */
        val running: Boolean
            get() = serviceRunning
    }

    /** The status now. */
    fun statusSnapshot(): StatusSnapshot = StatusSnapshot(
        clashEngineActive = engineServiceStarted(),
        legacyVpnRunning = Remote.broadcasts.clashRunning,
    )

    @Suppress("DEPRECATION")
    private fun engineServiceStarted(): Boolean? = try {
        val manager = context.getSystemService(ActivityManager::class.java)
        // Since API 26 the list holds only the caller's own services, which is all this asks.
        val own = manager?.getRunningServices(Int.MAX_VALUE).orEmpty()
            .filter { it.service.packageName == context.packageName }
        if (own.isEmpty()) null
        else own.any { it.service.className == ClashService::class.java.name && it.started }
    } catch (e: Exception) {
        if (strict) throw e
        null
    }
}
