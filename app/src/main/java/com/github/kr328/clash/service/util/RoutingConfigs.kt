/*
 * The DNS & Hosts and the Tunnels settings the routing editors edit, and how each is written into
 * a profile's config.yaml. Rendering rewrites only the blocks involved; the rest of the file stays.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.core.model.ProfileSnapshot
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * DNS servers and static hosts: [nameserver], [fallback] and [defaultNameserver] go into the
 * `dns` block, [hosts] (domain to address) into the top-level `hosts` block.
 */
@Serializable
data class DnsHostsConfig(
    val nameserver: List<String> = emptyList(),
    val fallback: List<String> = emptyList(),
    val defaultNameserver: List<String> = emptyList(),
    val hosts: Map<String, String> = emptyMap(),
) {
    companion object {
        /**
         * The DNS servers and hosts of [snapshot]. Throws [IllegalArgumentException] when a host
         * maps to several addresses, which the editor cannot show.
         */
        fun fromSnapshot(snapshot: ProfileSnapshot): DnsHostsConfig {
            fun list(key: String) = strings(snapshot.dns?.get(key))
            val hosts = snapshot.hosts?.mapValues { (host, value) ->
                strings(value).singleOrNull() ?: throw IllegalArgumentException("hosts entry $host is not a single address")
            } ?: emptyMap()
            return DnsHostsConfig(list("nameserver"), list("fallback"), list("default-nameserver"), hosts)
        }
    }
}

/** The strings of a JSON string or array of strings; anything else gives an empty list. */
private fun strings(element: JsonElement?): List<String> = when (element) {
    is JsonArray -> element.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
    is JsonPrimitive -> listOfNotNull(element.contentOrNull)
    else -> emptyList()
}

/** One tunnel: traffic of [network] (tcp/udp) on local [address] goes to [target] via [proxy]. */
@Serializable
data class TunnelEntry(
    val network: List<String> = listOf("tcp", "udp"),
    val address: String = "",
    val target: String = "",
    val proxy: String = "",
)

/** The profile's tunnels. */
@Serializable
data class TunnelsConfig(
    val entries: List<TunnelEntry> = emptyList(),
) {
    companion object {
        /**
         * The tunnels of [snapshot], written either as mappings or as the short form
         * `network,address,target[,proxy]` (network like `tcp/udp`).
         */
        fun fromSnapshot(snapshot: ProfileSnapshot): TunnelsConfig = TunnelsConfig(snapshot.tunnels.map { element ->
            when (element) {
                is JsonObject -> TunnelEntry(
                    network = strings(element["network"]).flatMap { it.split('/') },
                    address = strings(element["address"]).firstOrNull() ?: "",
                    target = strings(element["target"]).firstOrNull() ?: "",
                    proxy = strings(element["proxy"]).firstOrNull() ?: "",
                )
                is JsonPrimitive -> {
                    val parts = element.content.split(',').map { it.trim() }
                    require(parts.size in 3..4) { "tunnel ${element.content} is not network,address,target[,proxy]" }
                    TunnelEntry(parts[0].split('/'), parts[1], parts[2], parts.getOrElse(3) { "" })
                }
                else -> throw IllegalArgumentException("unsupported tunnel entry")
            }
        })
    }
}

/**
 * [text] with the `dns` servers and the `hosts` block taken from [config]. An empty list removes
 * its key from `dns` (other dns keys stay), and empty hosts remove the `hosts` block.
 */
fun render(text: String, config: DnsHostsConfig): String {
    val doc = requireNotNull(parse(text)) { "config.yaml is invalid" }
    doc.requireSupportedShape()
    val dns = LinkedHashMap<Any?, Any?>(doc.root["dns"] as? Map<*, *> ?: emptyMap<Any?, Any?>())
    for ((key, value) in listOf(
        "nameserver" to config.nameserver,
        "fallback" to config.fallback,
        "default-nameserver" to config.defaultNameserver,
    )) {
        val list = value.map { it.trim() }.filter { it.isNotEmpty() }
        if (list.isEmpty()) dns.remove(key) else dns[key] = list
    }
    var out = if (dns.isEmpty() && !doc.root.containsKey("dns")) text
    else replaceTopLevelBlock(text, "dns", dumpBlock("dns", dns))
    val hosts = config.hosts.entries
        .filter { it.key.isNotBlank() && it.value.isNotBlank() }
        .associate { it.key.trim() to it.value.trim() }
    out = replaceTopLevelBlock(out, "hosts", if (hosts.isEmpty()) null else dumpBlock("hosts", hosts))
    return out
}

/**
 * [text] with the top-level `tunnels` list taken from [config]; entries without an address or
 * target are left out, and no entries remove the block.
 */
fun render(text: String, config: TunnelsConfig): String {
    requireNotNull(parse(text)) { "config.yaml is invalid" }.requireSupportedShape()
    val tunnels = config.entries
        .filter { it.address.isNotBlank() && it.target.isNotBlank() }
        .map { entry ->
            linkedMapOf<String, Any?>(
                "network" to entry.network.map { it.lowercase() }.ifEmpty { listOf("tcp", "udp") },
                "address" to entry.address,
                "target" to entry.target,
            ).apply { if (entry.proxy.isNotBlank()) put("proxy", entry.proxy) }
        }
    return replaceTopLevelBlock(text, "tunnels", if (tunnels.isEmpty()) null else dumpBlock("tunnels", tunnels))
}
