/*
 * Byte counts as the remote-control screen writes them: speeds, connection totals and
 * subscription usage.
 */
package com.github.kr328.clash.design.util

/** This byte count in the largest binary unit it reaches, with two decimals (e.g. "1.50 KiB"). */
fun Long.toBytesString(): String = when {
    this >= 1024L * 1024 * 1024 -> String.format("%.2f GiB", this / 1024.0 / 1024 / 1024)
    this >= 1024L * 1024 -> String.format("%.2f MiB", this / 1024.0 / 1024)
    this >= 1024L -> String.format("%.2f KiB", this / 1024.0)
    else -> "$this B"
}
