package com.github.kr328.clash.util

import com.github.kr328.clash.common.log.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Lightweight in-process bus broadcasting UI-affecting change notifications.
 */
object ChangeBus {
    enum class Change { Proxies, Mode, Profiles, Providers, Connections, Settings, Power, Name }

    fun interface Listener {
        fun onChanged(change: Change, immediate: Boolean)
    }

    /**
     * Copy-on-write lets emit iterate a snapshot, so listeners may add or remove themselves during
     * a broadcast without a ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners += listener
    }

    fun removeListener(listener: Listener) {
        listeners -= listener
    }

    fun emit(change: Change, immediate: Boolean = false) {
        for (listener in listeners) {
            // A failing listener is logged and skipped so the remaining listeners still receive
            // the change.
            try {
                listener.onChanged(change, immediate)
            } catch (e: Exception) {
                Log.w("ChangeBus listener failed: ${e.message}")
            }
        }
    }
}
