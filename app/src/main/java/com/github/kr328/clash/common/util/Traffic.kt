/*
 * Traffic figures as the engine reports them and as screens show them: scaleTraffic unpacks a
 * packed count (a unit in bits 30-31, the amount in the low 30 bits) into bytes, and
 * trafficString writes a count in the largest fitting binary unit.
 */
package com.github.kr328.clash.common.util

/** The byte count this packed value stands for. */
fun Long.scaleTraffic(): Long {
    // Bits 30-31 select the unit, the low 30 bits hold the amount
    val type = this ushr 30 and 3L
    val amount = this and 0x3fffffffL
    return when (type) {
        0L -> amount
        1L -> amount * 1024
        2L -> amount * 1024 * 1024
        3L -> amount * 1024 * 1024 * 1024
        else -> throw IllegalArgumentException("invalid value type")
    }
}

/** This count as text: the raw count, or KiB, MiB or GiB with two decimals above 100 KiB. */
fun Long.trafficString(): String {
    val bytes = this
    return when {
        // Up to 100 KiB the raw byte count is shown, e.g. 2048 gives "2048 Bytes".
        bytes > 100L * 1024L * 1024L * 1024L -> String.format(
            "%.2f GiB",
            bytes.toFloat() / 1024 / 1024 / 1024
        )
        bytes > 100L * 1024 * 1024 -> String.format("%.2f MiB", bytes.toFloat() / 1024 / 1024)
        bytes > 100L * 1024 -> String.format("%.2f KiB", bytes.toFloat() / 1024)
        else -> "$bytes Bytes"
    }
}
