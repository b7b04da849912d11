/*
 * The DNS & Hosts and the Tunnels settings the routing editors edit, and how each is written into
 * a profile's config.yaml. Rendering rewrites only the blocks involved; the rest of the file stays.
 */
package com.github.kr328.clash.service.util

import kotlinx.serialization.Serializable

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
)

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
)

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
