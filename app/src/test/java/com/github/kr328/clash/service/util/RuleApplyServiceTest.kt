/*
 * Applies an edited rule state to a profile's config.yaml. stateOf builds the state from snapshot
 * rules, and mergeProviderShortcutState adds a rule-provider block and its RULE-SET rule.
 * applyState then writes the rules and providers and stores the state as JSON. safeDryRunState
 * tries a stored state against the file.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.core.model.ProfileSnapshot
import com.github.kr328.clash.service.model.RuleSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class RuleApplyServiceTest {
    @Test
    fun shortcutMergeThenApplyWritesRulesAndProvidersAndStoresState() {
        val context = RuntimeEnvironment.getApplication()
        val uuid = UUID.randomUUID()
        // The file sits in the UUID's folder under the app's importedDir.
        val file = context.importedDir.resolve("$uuid/config.yaml").apply { parentFile!!.mkdirs() }
        file.writeText("mode: rule\nrules:\n- IP-CIDR,10.0.0.0/8,DIRECT,no-resolve,src\n- DOMAIN,x.example,REJECT\n- MATCH,Proxy\n")
        val service = RuleApplyService(context)
        val base = RuleStateStore.stateOf(ProfileSnapshot(rules = listOf(
            "IP-CIDR,10.0.0.0/8,DIRECT,no-resolve,src", "DOMAIN,x.example,REJECT", "MATCH,Proxy",
        )))
        // The DOMAIN rule is disabled before the shortcut merge.
        val state = RuleApplyService.mergeProviderShortcutState(
            base.copy(rules = base.rules.map { if (it.type == "DOMAIN") it.copy(enabled = false) else it }),
            "rule-providers:\n  ads: {type: http, behavior: domain, url: 'https://r.example/ads.mrs', format: mrs}",
            "RULE-SET,ads,REJECT",
        )

        assertTrue(service.applyState(uuid, file, state))
        val root = parse(file.readText())!!.root
        // The new RULE-SET comes first and the disabled DOMAIN rule is left out. The IP-CIDR line
        // keeps its extra no-resolve and src fields.
        assertEquals(listOf("RULE-SET,ads,REJECT", "IP-CIDR,10.0.0.0/8,DIRECT,no-resolve,src", "MATCH,Proxy"), root["rules"])
        assertEquals("mrs", ((root["rule-providers"] as Map<*, *>)["ads"] as Map<*, *>)["format"])
        val stored = service.store.parseStateJson(service.readStateJson(uuid)!!)
        // The stored state still holds four rules, the disabled one included, numbered 0 to 3.
        assertEquals(listOf(0, 1, 2, 3), stored.rules.map { it.order })
        assertEquals(RuleSource.PROVIDER, stored.rules[0].source)

        file.writeText("proxies: [\n")
        // Unparsable YAML makes the dry run return null.
        assertNull(service.safeDryRunState(file, stored))
    }
}
