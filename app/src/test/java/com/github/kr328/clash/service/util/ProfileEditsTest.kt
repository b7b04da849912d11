/*
 * Edits and reads profile YAML text and profile directories. The edits cover adding and removing
 * proxy groups, hardening certificate checks, stripping geo URLs, patching and clearing
 * dialer-proxy entries, and redacting secrets. Each helper takes text or a directory and returns
 * new text, a result object, or, in the cases shown, null when the edit does not apply. The tests
 * parse the output back to check its structure rather than its exact text.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.service.model.ProxyHardeningMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.file.Files

class ProfileEditsTest {
    /**
     * Auto lists Relay as a member, so removing Relay must also edit Auto.
     */
    private val config = """
        |proxies:
        |- {name: a, type: ss, server: 1.1.1.1, port: 1, skip-cert-verify: true}
        |- {name: b, type: trojan, server: 2.2.2.2, port: 2, skip-cert-verify: true, fingerprint: ab12}
        |proxy-groups:
        |- name: Auto
        |  type: select
        |  proxies: [a, Relay]
        |- name: Relay
        |  type: select
        |  proxies: [b]
        |""".trimMargin()

    private fun groups(text: String) = parse(text)!!.root["proxy-groups"] as List<*>

    @Test
    fun appendSelectGroupOnceThenRemoveItAndItsReferences() {
        val appended = ProxyGroupsYamlEdit.appendSelectGroupUsingProviders(config, "Pool", listOf("p1", "p2"))!!
        assertEquals(mapOf("name" to "Pool", "type" to "select", "use" to listOf("p1", "p2")), groups(appended).last())
        // A group named Pool already exists, so a second append returns null whatever providers
        // are given.
        assertNull(ProxyGroupsYamlEdit.appendSelectGroupUsingProviders(appended, "Pool", emptyList()))

        val removed = ProxyGroupsYamlEdit.removeGroupByName(config, "Relay")!!
        // Relay is gone from Auto's members, leaving only a.
        assertEquals(listOf("a"), (groups(removed).single() as Map<*, *>)["proxies"])
        assertNull(ProxyGroupsYamlEdit.removeGroupByName(config, "Missing"))
    }

    @Test
    fun hardeningModesAndGeoUrlSanitizing() {
        fun skips(text: String) = (parse(text)!!.root["proxies"] as List<*>).map { (it as Map<*, *>)["skip-cert-verify"] }

        // Strict turns skip-cert-verify off on both proxies. Compat leaves it on for b, the trojan
        // entry that has a fingerprint.
        assertEquals(listOf(false, false), skips(YamlHardener.hardenText(config, ProxyHardeningMode.Strict)))
        assertEquals(listOf(false, true), skips(YamlHardener.hardenText(config, ProxyHardeningMode.Compat)))

        val dir = Files.createTempDirectory("geo").toFile()
        dir.resolve("config.yaml").writeText("geox-url:\n  geoip: https://cdn.example/geoip.dat\n  mmdb: file:///sdcard/x.mmdb\nmode: rule\n")
        GeoUrlSanitizer.sanitizeProfile(dir)
        assertEquals("geox-url:\n  geoip: https://cdn.example/geoip.dat\nmode: rule\n", dir.resolve("config.yaml").readText())
    }

    @Test
    fun dialerProxyPatchTargetsTheFileListingTheProxy() {
        val dir = Files.createTempDirectory("dialer").toFile()
        dir.resolve("config.yaml").writeText(config)
        dir.resolve("providers").mkdirs()
        dir.resolve("providers/p.yaml").writeText("proxies:\n- name: c\n  type: ss\n  dialer-proxy: a\n")

        // b is listed in config.yaml, so the patch targets that file and not the provider file.
        val patch = ProxyDialerYamlEdit.previewDialerProxy(dir, "b", "a")!!
        assertEquals("config.yaml", patch.relativePath)
        assertFalse(patch.providerFile)
        assertEquals(dir.resolve("config.yaml").canonicalFile, ProxyDialerYamlEdit.resolvePatchPath(dir, patch))
        // A relative path that climbs out of the directory resolves to null.
        assertNull(ProxyDialerYamlEdit.resolvePatchPath(dir, patch.copy(relativePath = "../x.yaml")))

        // Only providers/p.yaml has a dialer-proxy, so exactly one chain is found: c through a.
        assertEquals(listOf(ProxyDialerYamlEdit.DialerChain("c", "a", "providers/p.yaml")), ProxyDialerYamlEdit.listDialerChains(dir))
        assertTrue(ProxyDialerYamlEdit.clearAllDialerProxies(dir))
        assertTrue(ProxyDialerYamlEdit.listDialerChains(dir).isEmpty())
    }

    @Test
    fun redactorHidesSecretsInBlockAndFlowStyle() {
        val text = "secret: abc\nproxies:\n- {name: a, password: p1, port: 1}\n- name: b\n  uuid: 1234-5678\nproxy-providers:\n  x: {url: 'https://s.example/sub?token=t'}\n"

        val redacted = XDriveSecretRedactor.redactConfigYaml(text)
        // Covers a top-level key, a flow-style password, a block-style uuid and a token in a URL
        // query. Names stay readable.
        listOf("abc", "p1", "1234-5678", "token=t").forEach { assertFalse(it, redacted.contains(it)) }
        assertEquals("a", ((parse(redacted)!!.root["proxies"] as List<*>)[0] as Map<*, *>)["name"])
    }
}
