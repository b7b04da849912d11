/*
 * Supplies comparators for sorting. Callers must pick a kind and pass only the matching element
 * type, since the casts throw ClassCastException otherwise.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.companion.protocol.Capabilities
import java.net.NetworkInterface
import java.util.Locale
import kotlin.comparisons.compareValues

/**
 * [kind] 0 orders capability names by their position in [Capabilities.ORDER]; any other
 * kind puts network interfaces whose names start with wlan or eth first.
 */
internal class GatewayServerSortedComparator(
    private val kind: Int,
) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int = when (kind) {
        // A name missing from ORDER gets index -1 and therefore sorts before every listed name.
        0 -> compareValues(Capabilities.ORDER.indexOf(a as String), Capabilities.ORDER.indexOf(b as String))
        else -> {
            // Lowercasing makes WLAN0 rank with wlan0, and all other interfaces tie, so a stable
            // sort keeps their existing order.
            val x = (a as NetworkInterface).name.lowercase(Locale.ROOT).let { n ->
                if (n.startsWith("wlan") || n.startsWith("eth")) 0 else 1
            }
            val y = (b as NetworkInterface).name.lowercase(Locale.ROOT).let { n ->
                if (n.startsWith("wlan") || n.startsWith("eth")) 0 else 1
            }
            compareValues(x, y)
        }
    }
}
