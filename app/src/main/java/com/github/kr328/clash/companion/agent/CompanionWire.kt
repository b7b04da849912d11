/*
 * Wire conversions of the companion agent: packed engine traffic counts into bytes, and the
 * RFC 3339 timestamps of the engine's connection list.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.common.util.scaleTraffic

internal object CompanionWire {
    /**
     * RFC 3339: date, time, optional fraction, then `Z` or a numeric offset (groups 1-6 the
     * fields, 7 the fraction digits, 8 the zone).
     */
    val RFC3339 = Regex("""(\d{4})-(\d{2})-(\d{2})[Tt ](\d{2}):(\d{2}):(\d{2})(?:\.(\d+))?([Zz]|[+-]\d{2}:\d{2})""")

    /** The byte count of one packed engine traffic count (unit in bits 30-31). */
    fun unscale(packed: Long): Long = packed.scaleTraffic()
}
