/*
 * Tests two offline helpers on the plain JVM. The first is
 * MainProxyRuntime.collectOfflineLeafProxyNames, which flattens a root group into leaf node names
 * using preview rows. The second is StandalonePing.parseServerPortFromProxyYaml, which reads
 * server and port from a proxy entry found with extractProxyEntry in a document built by parse.
 * The group map contains a Proxy↔Auto cycle, showing that each group is expanded once and each
 * leaf listed once in first-seen order.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.StandalonePing
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.service.model.ProxyGroupPreviewRow
import com.github.kr328.clash.service.util.extractProxyEntry
import com.github.kr328.clash.service.util.parse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MainProxyRuntimeTest {
    /**
     * Every group in these tests is a Selector; only its member list matters to the walk.
     */
    private fun row(vararg members: String) = ProxyGroupPreviewRow(Proxy.Type.Selector, members.toList())

    @Test
    fun offlineLeavesWalkTheRootTreeOnceEvenWithCycles() {
        val groups = mapOf(
            "Proxy" to row("Auto", "hk", "DIRECT"),
            "Auto" to row("jp", "hk", "Proxy"),
        )
        // Proxy expands Auto first, giving jp and hk, then meets Proxy again, which is skipped.
        // Back in Proxy, hk is already listed and DIRECT is added, so the result is jp, hk,
        // DIRECT. The flat list is ignored because the root exists.
        assertEquals(
            listOf("jp", "hk", "DIRECT"),
            MainProxyRuntime.collectOfflineLeafProxyNames("Proxy", listOf("ignored"), groups),
        )
        // A root the profile does not have falls back to the flat list, whose groups still expand.
        assertEquals(
            listOf("us", "jp", "hk", "DIRECT"),
            MainProxyRuntime.collectOfflineLeafProxyNames("GLOBAL", listOf("us", "Auto"), groups),
        )
    }

    @Test
    fun offlinePingReadsServerAndPortFromTheProfileEntry() {
        val doc = parse(
            """
            proxies:
              - {name: hk, type: ss, server: hk.example.org, port: "8388", cipher: aes-128-gcm, password: x}
              - {name: noport, type: ss, server: a.example.org}
            """.trimIndent()
        )!!
        // The quoted port "8388" still yields the Int 8388. An entry without a port yields null,
        // and DIRECT has no entry at all.
        assertEquals("hk.example.org" to 8388, StandalonePing.parseServerPortFromProxyYaml(doc.extractProxyEntry("hk")!!))
        assertNull(StandalonePing.parseServerPortFromProxyYaml(doc.extractProxyEntry("noport")!!))
        assertNull(doc.extractProxyEntry("DIRECT"))
    }
}
