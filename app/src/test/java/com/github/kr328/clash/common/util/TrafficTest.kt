/*
 * The speed widget's figures: a packed engine count scales to bytes and is written in the largest
 * fitting unit, with the value in that unit.
 */
package com.github.kr328.clash.common.util

import org.junit.Assert.assertEquals
import org.junit.Test

class TrafficTest {
    @Test
    fun packedCountsScaleAndShowInTheirUnit() {
        // Unit 2 (MiB) in bits 30-31, amount 300.
        assertEquals("300.00 MiB", ((2L shl 30) or 300L).scaleTraffic().trafficString())
        assertEquals("150.00 KiB", (150L * 1024).trafficString())
        assertEquals("2048 Bytes", 2048L.trafficString())
    }
}
