/*
 * Listens for the app's own state broadcasts and re-emits each as one or more ChangeBus changes,
 * always with affectsTun false. register builds a filter of the nine actions the receiver handles
 * and records success in a flag, so repeat calls do nothing. unregister clears that flag even when
 * removal throws, so register can run again afterward. The receiver maps each action onto the set
 * of resources that action can alter.
 */
package com.github.kr328.clash.companion.agent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.util.ChangeBus
import com.github.kr328.clash.util.ChangeBus.Change

/**
 * Mirrors the app's own state broadcasts onto [ChangeBus]. Never fabricates a change — only
 * forwards broadcasts that the app already emits.
 */
internal class CompanionChangeBridge(private val context: Context) {
    /**
     * Guards against double registration; it is set only after registerReceiverCompat returns
     * without throwing.
     */
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            // Only trust the app's own broadcasts.
            if (intent?.`package` != ctx?.packageName) return
            when (intent?.action) {
                // Start, stop and service recreation flag all four live resources at once, while
                // the profile events below flag profiles together with the proxies and providers
                // that profiles feed.
                Intents.ACTION_CLASH_STARTED,
                Intents.ACTION_CLASH_STOPPED,
                Intents.ACTION_SERVICE_RECREATED -> {
                    ChangeBus.emit(Change.Power, affectsTun = false)
                    ChangeBus.emit(Change.Proxies, affectsTun = false)
                    ChangeBus.emit(Change.Providers, affectsTun = false)
                    ChangeBus.emit(Change.Connections, affectsTun = false)
                }
                Intents.ACTION_PROFILE_CHANGED,
                Intents.ACTION_PROFILE_LOADED -> {
                    ChangeBus.emit(Change.Profiles, affectsTun = false)
                    ChangeBus.emit(Change.Proxies, affectsTun = false)
                    ChangeBus.emit(Change.Providers, affectsTun = false)
                }
                Intents.ACTION_PROFILE_UPDATE_COMPLETED -> {
                    ChangeBus.emit(Change.Profiles, affectsTun = false)
                    ChangeBus.emit(Change.Providers, affectsTun = false)
                }
                Intents.ACTION_PROXY_SELECTION_CHANGED -> ChangeBus.emit(Change.Proxies, affectsTun = false)
                Intents.ACTION_OVERRIDE_CHANGED -> ChangeBus.emit(Change.Mode, affectsTun = false)
                Intents.ACTION_CONNECTIONS_CHANGED -> ChangeBus.emit(Change.Connections, affectsTun = false)
            }
        }
    }

    fun register() {
        if (registered) return
        try {
            // The filter must list every action the when branches handle: an action missing here
            // is never delivered, and one added here without a branch is silently ignored.
            val filter = IntentFilter().apply {
                addAction(Intents.ACTION_CLASH_STARTED)
                addAction(Intents.ACTION_CLASH_STOPPED)
                addAction(Intents.ACTION_SERVICE_RECREATED)
                addAction(Intents.ACTION_PROFILE_CHANGED)
                addAction(Intents.ACTION_PROFILE_LOADED)
                addAction(Intents.ACTION_PROFILE_UPDATE_COMPLETED)
                addAction(Intents.ACTION_PROXY_SELECTION_CHANGED)
                addAction(Intents.ACTION_OVERRIDE_CHANGED)
                addAction(Intents.ACTION_CONNECTIONS_CHANGED)
            }
            // Failure is logged rather than thrown and leaves registered false, so a later
            // register call tries again.
            context.registerReceiverCompat(receiver, filter, Permissions.RECEIVE_SELF_BROADCASTS)
            registered = true
        } catch (e: Exception) {
            Log.w("Companion: change bridge register failed: ${e.message}")
        }
    }

    fun unregister() {
        if (!registered) return
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            Log.w("Companion: change bridge unregister failed: ${e.message}")
        } finally {
            registered = false
        }
    }
}
