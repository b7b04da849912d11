/*
 * Measures TCP connect latency on the IO dispatcher, wrapping any connection error or ten-second
 * timeout in a failed Result. Also reads a node's server and port from its profile YAML entry and
 * names the engine's built-in nodes, which have no server to ping.
 */
package com.github.kr328.clash.common.util

import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

/** TCP connect probe; yields the elapsed time in milliseconds. */
object StandalonePing {
    /** The engine's built-in node names, in upper case. */
    val BUILTIN_NAMES: Set<String> = setOf("DIRECT", "REJECT", "REJECT-DROP", "PASS", "COMPATIBLE", "GLOBAL")

    /**
     * The `server` and `port` of one proxy entry in YAML, or null when the text is not a mapping
     * or either key is missing, blank or not a port number.
     */
    fun parseServerPortFromProxyYaml(yaml: String): Pair<String, Int>? {
        val entry = runCatching { Yaml(SafeConstructor(LoaderOptions())).load<Any?>(yaml) }.getOrNull() as? Map<*, *>
            ?: return null
        val server = entry["server"]?.toString()?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val port = entry["port"]?.toString()?.trim()?.toIntOrNull()?.takeIf { it in 1..65535 } ?: return null
        return server to port
    }

    suspend fun tcpConnectMs(host: String, port: Int): Result<Long> =
        withContext(Dispatchers.IO) {
            runCatching {
                val startMs = android.os.SystemClock.elapsedRealtime()
                // The socket is closed right after connecting; the elapsed time is clamped to at
                // least 1 so a very fast connect never reports 0.
                Socket().use { it.connect(InetSocketAddress(host, port), 10_000) }
                (android.os.SystemClock.elapsedRealtime() - startMs).coerceAtLeast(1)
            }
        }
}
