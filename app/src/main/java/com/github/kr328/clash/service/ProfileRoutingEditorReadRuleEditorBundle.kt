/*
 * Builds the rule editor's data for a profile: the stored rule state, loaded against the parsed
 * snapshot of its config.yaml, and the names of its proxies and proxy groups, encoded as JSON. It
 * returns null when the config file is missing or its snapshot can't be parsed, and it makes no
 * imported-profile lookup.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.model.RuleEditorBundle
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.ProxyGroupsYamlPreview
import com.github.kr328.clash.service.util.importedDir
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import com.github.kr328.clash.service.util.RuleStateStore
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Rule state plus proxy and proxy-group names of the profile, encoded as a [RuleEditorBundle].
 */
class ProfileRoutingEditorReadRuleEditorBundle(
    private val editor: ProfileRoutingEditor,
    private val uuid: UUID,
) : suspend (CoroutineScope) -> String? {
    override suspend operator fun invoke(scope: CoroutineScope): String? {
        val context = editor.context
        val ruleStore = RuleStateStore(context)
        ServiceStore(context)
        val json = Json { ignoreUnknownKeys = true }
        val file = File(context.importedDir, "$uuid/config.yaml").takeIf { it.isFile } ?: return null
        val dir = file.parentFile ?: return null
        val snapshot = runCatching { Clash.parseProfileSnapshot(dir) }.getOrNull() ?: return null
        val state = ruleStore.load(uuid, snapshot)
        val proxyNames = buildList {
            for (proxy in snapshot.proxies) {
                // A proxy with no primitive name is skipped; names are trimmed and blank ones
                // dropped, so " HK 1 " becomes "HK 1".
                val nameEl = proxy["name"] as? JsonPrimitive ?: continue
                val name = nameEl.contentOrNull?.trim()
                if (name != null && name.isNotEmpty()) add(name)
            }
            addAll(ProxyGroupsYamlPreview.listProxyGroupNames(snapshot))
        }
        // Proxy names come before group names, and distinct keeps the first of each, so a group
        // named like a proxy appears once, in the proxy's place.
        return json.encodeToString(RuleEditorBundle.serializer(), RuleEditorBundle(
            state = state,
            proxyNames = proxyNames.distinct(),
        ))
    }
}
