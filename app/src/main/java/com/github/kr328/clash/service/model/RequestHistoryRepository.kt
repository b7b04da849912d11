/*
 * Process-wide request history of the service: the entries taken from the engine's connections
 * while tracking runs, and the state of the one tracking job that start/stop calls share by
 * reference count. Both the entry maps and the tracker fields are guarded by their own locks.
 */
package com.github.kr328.clash.service.model

import com.github.kr328.clash.core.model.ConnectionTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

object RequestHistoryRepository {
    /**
     * The entries themselves; read and changed only inside synchronized(store).
     */
    class Store {
        /** Every entry kept, by connection id, oldest first; at most [LIMIT] of them. */
        val lastAccepted = object : LinkedHashMap<String, RequestHistoryEntry>() {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, RequestHistoryEntry>?): Boolean =
                size > LIMIT
        }

        /** Ids of the connections seen open at the last poll. */
        val openActions = HashSet<String>()
    }

    /** How many entries the history keeps. */
    const val LIMIT = 1000

    val store = Store()

    /** Guards the tracker fields below. */
    val trackerLock = Any()

    /** How many tracking starts are not yet matched by a stop. */
    var trackerRefCount = 0

    /** The running tracking job, or null. */
    var trackerJob: Job? = null

    /** Where the tracking job runs. */
    val trackerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** When a consumer last started tracking or read the history (epoch milliseconds). */
    @Volatile
    var lastConsumerActivityAt = 0L

    /**
     * The history entry of the open connection [tracker], first seen at [timestamp].
     */
    fun toRequestHistoryEntry(tracker: ConnectionTracker, timestamp: Long): RequestHistoryEntry {
        val metadata = tracker.metadata
        // The host is the first non-blank of sniffHost, host, remoteDestination and
        // destinationIP, or empty if all are blank or metadata is null.
        val host = arrayOf(
            metadata?.sniffHost,
            metadata?.host,
            metadata?.remoteDestination,
            metadata?.destinationIP
        ).firstOrNull { !it.isNullOrBlank() } ?: ""
        val destination = if (metadata == null) {
            ""
        } else {
            // A blank remoteDestination falls back to ip:port, just the ip when the port is
            // blank, or empty when the ip is blank.
            metadata.remoteDestination.takeUnless { it.isBlank() } ?: run {
                val ip = metadata.destinationIP
                val port = metadata.destinationPort
                when {
                    ip.isBlank() -> ""
                    port.isBlank() -> ip
                    else -> "$ip:$port"
                }
            }
        }
        val chains = tracker.chains
        val providerChains = tracker.providerChains
        // Chain names are paired with providers only when both lists have the same size.
        // Example: chains [A, B] and providers ["", "p"] give "A > B [p]". Otherwise whichever
        // list is non-empty is joined alone.
        val proxy = if (chains.isEmpty() && providerChains.isEmpty()) {
            ""
        } else if (chains.isNotEmpty() && providerChains.isNotEmpty() && chains.size == providerChains.size) {
            chains.mapIndexed { index, name ->
                val provider = providerChains[index].trim()
                if (provider.isBlank()) name else "$name [$provider]"
            }.joinToString(" > ")
        } else if (chains.isNotEmpty()) {
            chains.joinToString(" > ")
        } else {
            providerChains.joinToString(" > ")
        }
        val process = metadata?.process ?: ""
        val uid = metadata?.uid ?: 0
        val network = metadata?.network ?: ""
        // Entries built here always carry the status "active".
        return RequestHistoryEntry(
            tracker.id,
            timestamp,
            host,
            destination,
            tracker.rule,
            tracker.rulePayload,
            proxy,
            process,
            uid,
            network,
            "active"
        )
    }
}
