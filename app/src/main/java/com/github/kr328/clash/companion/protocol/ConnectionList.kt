package com.github.kr328.clash.companion.protocol

import com.github.kr328.clash.companion.protocol.ConnectionInfo
import com.github.kr328.clash.companion.protocol.ConnectionList
import com.github.kr328.clash.companion.agent.CompanionRemoteControl
import com.github.kr328.clash.companion.agent.CompanionWire
import com.github.kr328.clash.companion.agent.queryRawConnections
import com.github.kr328.clash.core.model.ConnectionsSnapshot
import com.github.kr328.clash.util.withClash

/**
 * The active connection list plus the session byte counters, decoded from the raw snapshot JSON.
 */
internal suspend fun CompanionRemoteControl.connectionList(): ConnectionList {
    requireEngine()
    // The snapshot arrives as raw JSON and is decoded here with the shared json instance.
    val raw = withClash { queryRawConnections() }
    val decoded = json.decodeFromString(ConnectionsSnapshot.serializer(), raw)
    return ConnectionList(
        decoded.uploadTotal,
        decoded.downloadTotal,
        ArrayList(decoded.connections.map { c ->
            val meta = c.metadata
            // Destination shown with its port (`host:443`) — the port is stored separately.
            val dst = meta?.host?.takeIf { it.isNotBlank() }
                ?: meta?.sniffHost?.takeIf { it.isNotBlank() }
                ?: meta?.destinationIP ?: ""
            // The port is appended only when present and non-blank, else the bare destination is
            // kept.
            val dstPort = meta?.destinationPort
            val hostPort = if (!dstPort.isNullOrBlank()) "$dst:$dstPort" else dst
            ConnectionInfo(
                id = c.id,
                host = hostPort,
                network = meta?.network ?: "",
                process = meta?.process ?: "",
                rule = if (c.rulePayload.isBlank()) c.rule else "${c.rule}(${c.rulePayload})",
                chains = c.chains,
                upload = c.upload,
                download = c.download,
                // RFC3339 string → epoch millis; 0 when unparseable.
                start = parseRfc3339Millis(c.start),
            )
        }),
    )
}

/**
 * Parse an RFC3339 timestamp (optional fraction, `Z` or a numeric offset) into epoch millis.
 * Returns 0 when it can't be parsed.
 */
internal fun parseRfc3339Millis(value: String): Long {
    // Anything not matching the whole pattern after trimming yields 0 rather than throwing.
    val m = CompanionWire.RFC3339.matchEntire(value.trim()) ?: return 0L
    val g = m.groupValues
    val cal = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
    // Clearing drops the current time's milliseconds, which set() would otherwise leave behind.
    cal.clear()
    cal.set(
        g[1].toInt(), g[2].toInt() - 1, g[3].toInt(),
        g[4].toInt(), g[5].toInt(), g[6].toInt(),
    )
    // Fraction is scaled to milliseconds: ".5" becomes 500, ".123456" truncates to 123.
    val frac = g[7].takeIf { it.isNotEmpty() }
        ?.let { it.padEnd(3, '0').substring(0, 3).toLong() } ?: 0L
    val offsetMin = g[8].let { z ->
        if (z == "Z") 0
        else {
            val sign = if (z[0] == '-') -1 else 1
            // Offset text like "+05:30" becomes 330 minutes; "-05:30" becomes -330.
            sign * ((z.substring(1, 3).toInt() * 60) + z.substring(4, 6).toInt())
        }
    }
    // The wall time named is in the offset's zone; subtract the offset to reach UTC.
    return (cal.timeInMillis + frac - offsetMin * 60_000L).coerceAtLeast(0L)
}
