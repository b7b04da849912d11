/*
 * Builds previews from profile data. ProxyGroupsYamlPreview reads groups from parsed YAML plus the
 * profile directory, resolving provider files by their path. TunnelsConfig and DnsHostsConfig are
 * read from an engine snapshot and rendered back into YAML text. ProxyGroupPreviewRow is also run
 * through its JSON serializer to check defaults and the required member list.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.core.model.ProfileSnapshot
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.service.model.ProxyGroupPreviewRow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.file.Files

class ProfilePreviewsTest {
    @Test
    fun groupPreviewAddsFilteredProviderProxiesAndRowDecodesWithDefaults() {
        val dir = Files.createTempDirectory("preview").toFile()
        dir.resolve("providers").mkdirs()
        // The provider file holds two proxies, and the group's filter hk keeps only hk-1.
        dir.resolve("providers/p.yaml").writeText("proxies:\n- {name: hk-1}\n- {name: us-1}\n")
        val doc = parse(
            "proxies:\n- {name: a}\nproxy-providers:\n  p: {type: file, path: ./providers/p.yaml}\n" +
                "proxy-groups:\n- {name: G, type: url-test, proxies: [a], use: [p], filter: hk, hidden: true}\n",
        )!!

        val row = ProxyGroupsYamlPreview.parseProxyGroupsPreview(doc, dir).getValue("G")
        // Members are the listed a followed by the filtered provider proxy. url-test maps to
        // URLTest, hidden is kept, and the last list holds only the directly listed a.
        assertEquals(ProxyGroupPreviewRow(Proxy.Type.URLTest, listOf("a", "hk-1"), true, listOf("a")), row)

        val json = Json { ignoreUnknownKeys = true }
        assertEquals(row, json.decodeFromString(ProxyGroupPreviewRow.serializer(), json.encodeToString(ProxyGroupPreviewRow.serializer(), row)))
        // With only type and members given, the other fields take their defaults. Members itself
        // is required, as the next line shows.
        assertEquals(ProxyGroupPreviewRow(Proxy.Type.Selector, listOf("x")), json.decodeFromString(ProxyGroupPreviewRow.serializer(), """{"type":"Selector","members":["x"]}"""))
        assertTrue(runCatching { json.decodeFromString(ProxyGroupPreviewRow.serializer(), """{"type":"Selector"}""") }.isFailure)
    }

    @Test
    fun tunnelsAndHostsFromSnapshotAndRenderBack() {
        val snapshot = ProfileSnapshot(
            tunnels = listOf(JsonPrimitive("tcp/udp,127.0.0.1:53,1.1.1.1:53,a")),
            hosts = JsonObject(mapOf("x.example" to JsonArray(listOf(JsonPrimitive("1.1.1.1"), JsonPrimitive("2.2.2.2"))))),
        )
        val tunnels = TunnelsConfig.fromSnapshot(snapshot)
        // The network part tcp/udp splits on the slash into two entries.
        assertEquals(listOf(TunnelEntry(listOf("tcp", "udp"), "127.0.0.1:53", "1.1.1.1:53", "a")), tunnels.entries)
        // Reading hosts fails on this snapshot, where one host maps to an array of two addresses.
        assertTrue(runCatching { DnsHostsConfig.fromSnapshot(snapshot) }.isFailure)

        val text = render("mode: rule\ndns:\n  enable: true\n", DnsHostsConfig(nameserver = listOf("1.1.1.1"), hosts = mapOf("h.example" to "10.0.0.1")))
        // The two render calls chain. The first adds nameserver to the dns block and a top-level
        // hosts map, the second adds tunnels, and all of them survive together.
        val root = parse(render(text, tunnels))!!.root
        assertEquals(mapOf("enable" to true, "nameserver" to listOf("1.1.1.1")), root["dns"])
        assertEquals(mapOf("h.example" to "10.0.0.1"), root["hosts"])
        assertEquals("a", ((root["tunnels"] as List<*>)[0] as Map<*, *>)["proxy"])
    }
}
