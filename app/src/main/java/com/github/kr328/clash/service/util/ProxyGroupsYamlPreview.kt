/*
 * Offline preview of a profile's proxy groups, read from the YAML when the engine has not loaded
 * the profile: each group's type and members, where members are the group's own proxies, the
 * proxies of the providers it uses (read from the provider files in the profile directory) and,
 * with include-all, every proxy of the profile; a group's filter narrows the added proxies.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.core.model.ProfileSnapshot
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.service.model.ProxyGroupPreviewRow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.io.File

object ProxyGroupsYamlPreview {
    /** The engine's group type for a YAML `type`; unknown types read as [Proxy.Type.Unknown]. */
    private fun typeOf(name: String?): Proxy.Type = when (name?.lowercase()) {
        "select" -> Proxy.Type.Selector
        "url-test" -> Proxy.Type.URLTest
        "fallback" -> Proxy.Type.Fallback
        "load-balance" -> Proxy.Type.LoadBalance
        "relay" -> Proxy.Type.Relay
        else -> Proxy.Type.Unknown
    }

    private fun names(list: Any?): List<String> =
        (list as? List<*>)?.mapNotNull { (it as? Map<*, *>)?.get("name")?.toString() } ?: emptyList()

    /** The proxy names of each provider of [root] whose file exists inside [dir]. */
    private fun providerProxies(root: Map<String, Any?>, dir: File): Map<String, List<String>> {
        val providers = root["proxy-providers"] as? Map<*, *> ?: return emptyMap()
        val base = dir.canonicalFile
        return providers.entries.associate { (key, value) ->
            val path = (value as? Map<*, *>)?.get("path")?.toString()
            val file = path?.let { File(base, it).canonicalFile }
                ?.takeIf { it.path.startsWith(base.path + File.separator) && it.isFile }
            key.toString() to (file?.let { runCatching { names(parse(it.readText())?.root?.get("proxies")) }.getOrNull() } ?: emptyList())
        }
    }

    /** The groups of [root] by name, in file order; provider files are looked up under [dir]. */
    fun parseProxyGroupsPreview(root: Doc, dir: File): Map<String, ProxyGroupPreviewRow> {
        val groups = (root.root["proxy-groups"] as? List<*>)?.filterIsInstance<Map<*, *>>() ?: return emptyMap()
        val proxies = names(root.root["proxies"])
        val providers = providerProxies(root.root, dir)
        val result = LinkedHashMap<String, ProxyGroupPreviewRow>()
        for (group in groups) {
            val name = group["name"]?.toString() ?: continue
            val static = (group["proxies"] as? List<*>)?.map { it.toString() } ?: emptyList()
            val filter = group["filter"]?.toString()?.let { runCatching { Regex(it) }.getOrNull() }
            val added = buildList {
                if (group["include-all"] == true || group["include-all-proxies"] == true) addAll(proxies)
                val use = if (group["include-all"] == true || group["include-all-providers"] == true) providers.keys
                else (group["use"] as? List<*>)?.map { it.toString() } ?: emptyList()
                use.forEach { addAll(providers[it] ?: emptyList()) }
            }.filter { filter == null || filter.containsMatchIn(it) }
            result[name] = ProxyGroupPreviewRow(
                type = typeOf(group["type"]?.toString()),
                members = (static + added).distinct(),
                hidden = group["hidden"] == true,
                staticProxies = static,
            )
        }
        return result
    }

    /** The string value of [key] in [group] (a snapshot entry), or null when it is not a string. */
    fun stringField(group: JsonObject, key: String): String? = (group[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

    /** The names of the proxy groups in [snapshot], in its order, without blanks. */
    fun listProxyGroupNames(snapshot: ProfileSnapshot): List<String> = snapshot.proxyGroups.mapNotNull {
        (it["name"] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { name -> name.isNotEmpty() }
    }
}
