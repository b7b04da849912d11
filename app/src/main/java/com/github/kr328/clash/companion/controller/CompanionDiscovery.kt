/*
 * Browses the local network for companion agents (DNS-SD `_clashctl._tcp`, started and stopped by
 * the paired list through discoveryListener) and resolves each one found to its address. NSD
 * resolves one service at a time, so found services wait in resolveQueue. onChange runs, on an NSD
 * thread, whenever agents gains or loses one.
 */
package com.github.kr328.clash.companion.controller

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.github.kr328.clash.common.log.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

class CompanionDiscovery(context: Context, private val onChange: () -> Unit) {
    /** Looked up on first use, so a device without NSD fails where browsing starts. */
    val nsd: NsdManager by lazy { context.applicationContext.getSystemService(NsdManager::class.java)!! }

    /** Whether browsing runs; the paired list sets it. */
    @Volatile
    var started = false

    /** The agents found, by service name, with their resolved address. */
    val agents = ConcurrentHashMap<String, NsdServiceInfo>()

    /** Services found and not resolved yet. */
    val resolveQueue = ConcurrentLinkedQueue<NsdServiceInfo>()

    @Volatile
    private var resolving = false

    /** Name of the service being resolved, or null once it has been lost. */
    @Volatile
    private var resolvingName: String? = null

    val discoveryListener = object : NsdManager.DiscoveryListener {
        override fun onDiscoveryStarted(serviceType: String) = Unit

        override fun onDiscoveryStopped(serviceType: String) = Unit

        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
            Log.w("Companion: discovery failed: $errorCode")
            started = false
        }

        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) = Unit

        override fun onServiceFound(info: NsdServiceInfo) {
            resolveQueue.add(info)
            resolveNext()
        }

        override fun onServiceLost(info: NsdServiceInfo) {
            synchronized(this@CompanionDiscovery) {
                resolveQueue.removeAll { it.serviceName == info.serviceName }
                if (resolvingName == info.serviceName) resolvingName = null
            }
            if (agents.remove(info.serviceName) != null) onChange()
        }
    }

    /** Resolves the next queued service unless one is being resolved. */
    @Suppress("DEPRECATION")
    private fun resolveNext() {
        synchronized(this) {
            if (resolving || !started) return
            val info = resolveQueue.poll() ?: return
            resolving = true
            resolvingName = info.serviceName
            nsd.resolveService(info, object : NsdManager.ResolveListener {
                override fun onServiceResolved(resolved: NsdServiceInfo) {
                    synchronized(this@CompanionDiscovery) {
                        if (resolvingName != null) agents[resolved.serviceName] = resolved
                        resolvingName = null
                    }
                    resolving = false
                    onChange()
                    resolveNext()
                }

                override fun onResolveFailed(failed: NsdServiceInfo, errorCode: Int) {
                    resolving = false
                    resolveNext()
                }
            })
        }
    }
}
