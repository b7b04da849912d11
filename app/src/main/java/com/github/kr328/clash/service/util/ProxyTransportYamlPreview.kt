/*
 * Offline preview of how each proxy of a profile connects, read from the YAML of config.yaml and
 * of the provider files: its type, transport network, whether it uses TLS or REALITY, and whether
 * it carries a finalmask setting.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.service.model.ProxyTransportInfo
import java.io.File

object ProxyTransportYamlPreview {
    /** Proxy types that always run over TLS. */
    private val tlsTypes = setOf("trojan", "hysteria", "hysteria2", "tuic", "anytls")

    private fun infoOf(proxy: Map<*, *>): ProxyTransportInfo {
        val type = proxy["type"]?.toString()?.lowercase() ?: ""
        return ProxyTransportInfo(
            network = proxy["network"]?.toString() ?: "",
            tls = proxy["tls"] == true || type in tlsTypes,
            reality = proxy["reality-opts"] is Map<*, *>,
            type = type,
            finalmask = proxy["finalmask"] != null,
        )
    }

    /**
     * The transport of every proxy by name: those of [root] first, then those of the provider
     * files under [dir]/providers; the first proxy of a name wins.
     */
    fun parse(root: Doc, dir: File): Map<String, ProxyTransportInfo> {
        val result = LinkedHashMap<String, ProxyTransportInfo>()
        fun addAll(proxies: Any?) = (proxies as? List<*>)?.filterIsInstance<Map<*, *>>()?.forEach { proxy ->
            val name = proxy["name"]?.toString() ?: return@forEach
            result.putIfAbsent(name, infoOf(proxy))
        }
        addAll(root.root["proxies"])
        File(dir, "providers").walkTopDown()
            .filter { it.isFile && (it.extension == "yaml" || it.extension == "yml") }
            .sortedBy { it.path }
            .forEach { file -> runCatching { addAll(parse(file.readText())?.root?.get("proxies")) } }
        return result
    }
}
