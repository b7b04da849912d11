/*
 * Edits YAML text one whole top-level block at a time. mergeTopLevelMapBlock swaps or adds a
 * single mapping block and leaves the rest of the text as written. A parsed document can hand back
 * a block or a proxy entry as text, parsing keeps scalar text as it is, and invalid YAML parses to
 * null.
 */
package com.github.kr328.clash.service.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileYamlTest {
    private val config = """
        |mixed-port: 7890
        |proxy-providers:
        |  old:
        |    type: http
        |    url: https://a.example/sub
        |# rules follow
        |rules:
        |- MATCH,DIRECT
        |""".trimMargin()

    @Test
    fun mergeReplacesOnlyTheNamedBlock() {
        // Only the proxy-providers block changes. The comment line and the rules after it stay as
        // written.
        val merged = config.mergeTopLevelMapBlock("proxy-providers", "new:\n  type: file\n  path: ./p.yaml")
        val doc = parse(merged)!!

        assertEquals(setOf("new"), (doc.root["proxy-providers"] as Map<*, *>).keys)
        assertTrue(merged.startsWith("mixed-port: 7890\n"))
        assertTrue(merged.contains("# rules follow\nrules:\n- MATCH,DIRECT"))
        assertEquals("proxy-providers:\n  new:\n    type: file\n    path: ./p.yaml", doc.extractTopLevelBlock("proxy-providers"))
    }

    @Test
    fun mergeAddsMissingBlockAndRejectsNonMapping() {
        // The body may repeat the key and carry its own indentation, and the missing block is
        // added.
        val merged = "mixed-port: 7890\n".mergeTopLevelMapBlock("rule-providers", "  rule-providers:\n    ads:\n      behavior: domain\n")

        assertEquals("domain", ((parse(merged)!!.root["rule-providers"] as Map<*, *>)["ads"] as Map<*, *>)["behavior"])
        // A list body is not a mapping, so the merge rejects it with an exception.
        assertTrue(runCatching { config.mergeTopLevelMapBlock("proxy-providers", "- a\n- b") }.isFailure)
    }

    @Test
    fun scalarsKeepTheirTextAndInvalidYamlParsesToNull() {
        val doc = parse("proxies:\n- name: a\n  password: no\n  port: 443\n  udp: true\n")!!

        // The value no stays the text no rather than becoming a boolean, and the entry comes back
        // unindented.
        assertEquals("name: a\npassword: no\nport: 443\nudp: true", doc.extractProxyEntry("a"))
        assertNull(doc.extractProxyEntry("b"))
        assertNull(parse("a: [1, 2"))
    }
}
