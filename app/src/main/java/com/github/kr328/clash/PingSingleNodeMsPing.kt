package com.github.kr328.clash

import com.github.kr328.clash.common.util.StandalonePing

/**
 * TCP-connect time in milliseconds to the node host:port, or null when the
 * connection attempt fails.
 */
internal class PingSingleNodeMsPing(private val hp: Pair<String, Int>) {
    /**
     * A failed connect becomes null; a Long result is narrowed to Int.
     */
    suspend operator fun invoke(): Int? =
        StandalonePing.tcpConnectMs(hp.first, hp.second).getOrNull()?.toInt()
}
