/*
 * Measures TCP connect latency on the IO dispatcher, wrapping any connection error or ten-second
 * timeout in a failed Result.
 */
package com.github.kr328.clash.common.util

import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** TCP connect probe; yields the elapsed time in milliseconds. */
object StandalonePing {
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
