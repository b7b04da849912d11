/*
 * Process-wide request history of the service: the entries taken from the engine's connections
 * while tracking runs, and the state of the one tracking job that start/stop calls share by
 * reference count. Both the entry maps and the tracker fields are guarded by their own locks.
 * The history's CSV export is formatted here too.
 */
package com.github.kr328.clash.service.model

import com.github.kr328.clash.core.model.ConnectionTracker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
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

    /**
     * [entries] as CSV: a header line, then one line per entry with its time in UTC.
     */
    fun formatRequestHistoryExport(entries: List<RequestHistoryEntry>): String {
        val header = listOf(
            "timestamp", "status", "network", "host", "destination", "rule",
            "rule_payload", "proxy", "process", "uid", "id"
        ).joinToString(",")
        val builder = StringBuilder()
        builder.append(header)
        builder.append('\n')
        for (entry in entries) {
            // Times are written in UTC with a literal Z, e.g. 0 becomes
            // 1970-01-01T00:00:00.000Z.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            val timestamp = format.format(Date(entry.timestamp))
            // A uid of 0 or below is written as an empty field.
            val uid = entry.uid.takeIf { it > 0 }?.toString() ?: ""
            // The order of these fields must match the header. Fields with a comma, quote or
            // line break are quoted with inner quotes doubled: a"b becomes "a""b".
            val fields = listOf(
                timestamp,
                entry.status,
                entry.network,
                entry.host,
                entry.destination,
                entry.rule,
                entry.rulePayload,
                entry.proxy,
                entry.process,
                uid,
                entry.id
            )
            // Quote fields for CSV
            builder.append(fields.joinToString(",") { value ->
                if (value.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
                    "\"" + value.replace("\"", "\"\"") + "\""
                } else {
                    value
                }
            })
            builder.append('\n')
        }
        return builder.toString()
    }
}
