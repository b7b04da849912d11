/*
 * The sections of a profile that the editors read, as the engine parsed them from the profile's
 * YAML: proxies, proxy groups, providers, rules, DNS, hosts and tunnels, each as plain JSON so
 * that every key the profile carries stays visible. A missing section is empty.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@Serializable
data class ProfileSnapshot(
    val proxies: List<JsonObject> = emptyList(),
    @SerialName("proxy-groups")
    val proxyGroups: List<JsonObject> = emptyList(),
    @SerialName("proxy-providers")
    val proxyProviders: JsonObject = JsonObject(emptyMap()),
    val rules: List<String> = emptyList(),
    @SerialName("rule-providers")
    val ruleProviders: JsonObject = JsonObject(emptyMap()),
    val dns: JsonObject? = null,
    val hosts: JsonObject? = null,
    val tunnels: List<JsonElement> = emptyList(),
)
