/*
 * Checks SubscriptionUsage.parse: key names in any case, blank keys and junk skipped, zero expiry
 * dropped, "expire=1; expire=1700000000" giving the latter, and blank input giving null.
 */
package com.github.kr328.clash.common.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SubscriptionUsageTest {
    @Test
    fun parsesUserinfoKeepingOnlyPositiveExpiry() {
        assertEquals(
            SubscriptionUsage(10, 20, 100, null),
            SubscriptionUsage.parse("Upload=10; download=20;total=100; expire=0; =5; junk"),
        )
        assertEquals(1700000000L, SubscriptionUsage.parse("expire=1; expire=1700000000")?.expireAt)
        assertNull(SubscriptionUsage.parse(" "))
    }
}
