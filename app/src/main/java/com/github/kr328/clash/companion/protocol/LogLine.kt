/*
 * Holds one log entry's time, level and message, and LEVELS lists four level names.
 */
package com.github.kr328.clash.companion.protocol

data class LogLine(val time: Long, val level: String, val msg: String) {
    companion object {
        val LEVELS = listOf("error", "warning", "info", "debug")
    }
}
