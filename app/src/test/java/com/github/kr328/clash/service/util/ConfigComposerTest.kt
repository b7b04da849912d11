/*
 * Composes a profile's config.yaml from its subscription.yaml and the saved user layer through
 * ConfigComposer, and also checks the script runner and the desync writer. The first test saves a
 * layer with UserLayerStore, composes with two callbacks passed in as runners, then parses the
 * file written. The second test locks scripts for one UUID through BrandStore, checks that
 * runnerFor honours the lock, and checks that a failed desync generation leaves no file behind.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.service.branding.BrandStore
import com.github.kr328.clash.service.model.RuleItem
import com.github.kr328.clash.service.model.RuleState
import com.github.kr328.clash.service.store.ServiceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.file.Files
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ConfigComposerTest {
    @Test
    fun refreshAppliesLayerOverSubscriptionAndManagedSlotsOnlyWhenManaged() {
        val store = ServiceStore(RuntimeEnvironment.getApplication())
        // A temporary directory serves as the imported root, with one folder per UUID below it.
        val imported = Files.createTempDirectory("imported").toFile()
        val uuid = UUID.randomUUID()
        val dir = imported.resolve(uuid.toString()).apply { mkdirs() }
        dir.resolve("subscription.yaml").writeText("proxies:\n- {name: a, type: ss}\nproxy-groups: []\nrules:\n- MATCH,DIRECT\n")
        // The rules are listed out of order. Composition sorts them by order and drops the
        // disabled one.
        UserLayerStore(imported).save(uuid, UserLayer(
            relayGroups = listOf(RelayGroup("Pool", listOf("p"))),
            proxyChain = mapOf("a" to "b"),
            ruleState = RuleState(listOf(
                RuleItem(id = "2", type = "MATCH", policy = "Pool", order = 2),
                RuleItem(id = "1", type = "IP-CIDR", value = "10.0.0.0/8", policy = "DIRECT", noResolve = true, order = 1),
                RuleItem(id = "3", type = "DOMAIN", value = "off.example", policy = "REJECT", enabled = false, order = 0),
            )),
            tunnels = TunnelsConfig(listOf(TunnelEntry(listOf("tcp"), "127.0.0.1:53", "1.1.1.1:53", "a"))),
            script = UserScript("s"),
        ))

        ConfigComposer.refreshFromStore(dir, uuid, imported, store, { config, _ -> "$config# script\n" }, { config, _ -> config })
        val text = dir.resolve("config.yaml").readText()
        val root = parse(text)!!.root

        // Order 0 is disabled and gone. Order 1 gains no-resolve from noResolve = true. Order 2
        // targets the relay group.
        assertEquals(listOf("IP-CIDR,10.0.0.0/8,DIRECT,no-resolve", "MATCH,Pool"), root["rules"])
        // The proxyChain entry from a to b becomes a dialer-proxy on proxy a.
        assertEquals("b", ((root["proxies"] as List<*>)[0] as Map<*, *>)["dialer-proxy"])
        assertEquals("Pool", ((root["proxy-groups"] as List<*>)[0] as Map<*, *>)["name"])
        // The layer's tunnels are not written in this setup.
        assertNull(root["tunnels"])
        // The marker from the first callback is still at the end, so that callback's output is
        // what reaches the file.
        assertEquals(true, text.endsWith("# script\n"))
    }

    @Test
    fun operatorLockSkipsTheScriptAndFailedGenerationWritesNothing() {
        val context = RuntimeEnvironment.getApplication()
        val uuid = UUID.randomUUID()
        BrandStore(context).setManifest(uuid, BrandManifest(lockConfigScript = true))
        // With lockConfigScript set for this UUID, the runner returns the config unchanged and
        // ignores the script.
        assertEquals("a: 1\n", ConfigComposer.runnerFor(context, uuid, "p").run("a: 1\n", "main = c => c"))
        // A UUID without a lock does run the script, and the text x fails.
        assertTrue(runCatching { ConfigComposer.runnerFor(context, UUID.randomUUID(), "p").run("a: 1\n", "x") }.isFailure)

        val dir = Files.createTempDirectory("desync").toFile()
        // writeTo throws DesyncConfigGenerationException for these settings and creates no
        // config.yaml.
        assertTrue(runCatching { ConfigComposer.writeTo(dir, "{}") }.exceptionOrNull() is DesyncConfigGenerationException)
        assertFalse(dir.resolve("config.yaml").exists())
    }
}
