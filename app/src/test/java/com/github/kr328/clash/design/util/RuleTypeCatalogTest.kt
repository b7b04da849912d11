/*
 * The value checks of the rule types: prefixes past the address width, ports past 65535 and
 * reversed ranges are refused; NETWORK takes tcp or udp in any case and spacing.
 */
package com.github.kr328.clash.design.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RuleTypeCatalogTest {
    private fun check(type: String, value: String) = RuleTypeCatalog.find(type)!!.validate(value)

    @Test
    fun valuesAreCheckedByType() {
        assertNull(check("IP-CIDR6", "2001:db8::/128"))
        assertEquals(RuleValueError.BAD_CIDR, check("IP-CIDR6", "2001:::db8/64"))
        assertEquals(RuleValueError.BAD_CIDR, check("IP-CIDR6", "2001:db8::/129"))
        assertEquals(RuleValueError.BAD_CIDR, check("IP-CIDR", "300.0.0.0/8"))
        assertNull(check("DST-PORT", "80/8000-8080"))
        assertEquals(RuleValueError.BAD_PORT, check("DST-PORT", "8080-80"))
        assertEquals(RuleValueError.BAD_PORT, check("DST-PORT", "65536"))
        assertEquals(RuleValueError.HAS_SEPARATOR, check("DOMAIN-SUFFIX", "a.com,b.com"))
        assertNull(check("NETWORK", " TCP "))
        assertEquals(RuleValueError.BAD_NETWORK, check("NETWORK", "icmp"))
    }
}
