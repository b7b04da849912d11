/*
 * The app's in-process change bus: screens and the companion gateway announce what changed
 * (proxies, mode, profiles, power, ...) and listeners refresh from it.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.common.log.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Lightweight in-process bus broadcasting UI-affecting change notifications.
 */
object ChangeBus {
    enum class Change { Proxies, Mode, Profiles, Providers, Connections, Settings, Power, Name }

    fun interface Listener {
        fun onChanged(change: Change, affectsTun: Boolean)
    }

    /**
     * Copy-on-write lets emit iterate a snapshot, so listeners may add or remove themselves during
     * a broadcast without a ConcurrentModificationException.
     */
    internal val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners += listener
    }

    fun removeListener(listener: Listener) {
        listeners -= listener
    }

    /** Tells every listener about [change]; [affectsTun] is passed on to each as given. */
    fun emit(change: Change, affectsTun: Boolean = false) {
        for (listener in listeners) {
            // A failing listener is logged and skipped so the remaining listeners still receive
            // the change.
            try {
                listener.onChanged(change, affectsTun)
            } catch (e: Exception) {
                Log.w("ChangeBus listener failed: ${e.message}")
            }
        }
    }
}
