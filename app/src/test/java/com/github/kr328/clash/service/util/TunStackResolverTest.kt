/*
 * Checks the precedence TunStackResolver applies: a setting other than auto wins, then a
 * recognised subscription value, then the config's tun stack, then a default.
 */
package com.github.kr328.clash.service.util

import org.junit.Assert.assertEquals
import org.junit.Test

class TunStackResolverTest {
    private val config = "tun:\n  enable: true\n  stack: Mixed\n"

    @Test
    fun settingThenSubscriptionThenConfigThenDefault() {
        assertEquals("system", TunStackResolver.resolve("system", "gvisor", config))
        assertEquals("gvisor", TunStackResolver.resolve("auto", " GVisor ", config))
        assertEquals("mixed", TunStackResolver.resolve("auto", "bogus", config))
        // YAML that cannot be parsed gives the default.
        assertEquals("gvisor", TunStackResolver.resolve("auto", null, "tun: [broken"))
    }
}
