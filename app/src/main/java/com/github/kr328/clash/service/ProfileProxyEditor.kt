/*
 * The proxy editor of the profile manager: what the editing functions of proxy groups, dialer
 * chains and proxy providers (AppendRelayProxyGroup.kt and its neighbours) take as their editor.
 * It holds the service, the user layer store and the preview store, and re-captures the user layer
 * from a config.yaml that an editor wrote directly, so a later recompose of the profile keeps the
 * edit.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.UserLayerStore
import com.github.kr328.clash.service.util.dumpYaml
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.parse
import java.io.File
import java.util.UUID

class ProfileProxyEditor(
    val context: RemoteService,
    val layerStore: UserLayerStore,
) {
    /** Where previews of edits are kept until they are applied. */
    internal lateinit var previews: ProfileYamlPreviews

    /**
     * Re-captures the user layer of profile [uuid] from its config.yaml: the proxy-providers and
     * rule-providers blocks and the dialer-proxy links that differ from the subscription's own
     * config (subscription.yaml). A profile without subscription.yaml has no layer to keep.
     */
    fun syncLayerFromConfig(uuid: UUID) {
        val dir = File(context.importedDir, uuid.toString())
        val base = File(dir, "subscription.yaml").takeIf { it.isFile }?.let { parse(it.readText()) } ?: return
        val config = parse(File(dir, "config.yaml").readText()) ?: return
        val layer = layerStore.load(uuid)
        fun changedBlock(key: String) = config.root[key]?.takeIf { it != base.root[key] }?.let { dumpYaml(it) }
        fun dialers(root: Map<String, Any?>) = (root["proxies"] as? List<*>).orEmpty()
            .filterIsInstance<Map<*, *>>()
            .mapNotNull { p -> p["dialer-proxy"]?.toString()?.takeIf { it.isNotBlank() }?.let { p["name"].toString() to it } }
            .toMap()
        val baseDialers = dialers(base.root)
        layerStore.save(
            uuid,
            layer.copy(
                proxyProvidersYaml = changedBlock("proxy-providers"),
                ruleProvidersYaml = changedBlock("rule-providers"),
                proxyChain = dialers(config.root).filter { (name, dialer) -> baseDialers[name] != dialer },
            ),
        )
    }
}
