/*
 * Traffic and expiry a subscription reports in its subscription-userinfo header
 * ("upload=…; download=…; total=…; expire=…"), in bytes and epoch seconds.
 */
package com.github.kr328.clash.common.util

data class SubscriptionUsage(
    val upload: Long?,
    val download: Long?,
    val total: Long?,
    /** Epoch seconds; null when absent or not positive. */
    val expireAt: Long?,
) {
    companion object {
        /**
         * Parses semicolon-separated key=value pairs. Keys are lowercased, values trimmed, and tokens
         * without '=' or starting with it are skipped. A repeated key keeps its last value. Example:
         * "upload=10; download=20; total=100; expire=0" gives 10, 20, 100 and a null expiry, since only
         * positive expiries are kept. A non-numeric value gives null, so a header with only unknown keys
         * still yields a usage with all fields null.
         */
        fun parse(header: String?): SubscriptionUsage? {
            if (header.isNullOrBlank()) return null
            val map =
                buildMap {
                    header
                        .split(';')
                        .map { it.trim() }
                        .forEach { token ->
                            val idx = token.indexOf('=')
                            if (idx <= 0) return@forEach
                            put(token.substring(0, idx).trim().lowercase(), token.substring(idx + 1).trim())
                        }
                }
            if (map.isEmpty()) return null
            return SubscriptionUsage(
                upload = map["upload"]?.toLongOrNull(),
                download = map["download"]?.toLongOrNull(),
                total = map["total"]?.toLongOrNull(),
                expireAt = map["expire"]?.toLongOrNull()?.takeIf { it > 0 },
            )
        }
    }
}
