/*
 * The rules editor's state of a profile: its rules in order and the rule providers they may use.
 * Stored as JSON and passed between the app and the service.
 */
package com.github.kr328.clash.service.model

import kotlinx.serialization.Serializable

/** A profile's [rules] and its rule [providers]. */
@Serializable
data class RuleState(
    val rules: List<RuleItem> = emptyList(),
    val providers: List<RuleProviderItem> = emptyList(),
)

/**
 * One rule: its [type], [value] and [policy] (e.g. DOMAIN-SUFFIX, example.com, Proxy), the [raw]
 * line it was read from, whether it is [enabled], its [source] (and [providerName] for a
 * RULE-SET rule) and its place [order] in the list.
 */
@Serializable
data class RuleItem(
    val id: String,
    val raw: String = "",
    val type: String,
    val value: String = "",
    val policy: String = "",
    val enabled: Boolean = true,
    val noResolve: Boolean = false,
    val source: RuleSource = RuleSource.MANUAL,
    val providerName: String? = null,
    val builtin: Boolean = false,
    val order: Int = 0,
)

/**
 * A rule provider: its [name], [type] (http, file, inline), [behavior] and [url], and where the
 * engine keeps it ([path]), in which [format] and how often it is refreshed ([interval], seconds);
 * blank or 0 leaves that key to the engine's default.
 */
@Serializable
data class RuleProviderItem(
    val name: String,
    val type: String = "http",
    val behavior: String = "",
    val url: String = "",
    val path: String = "",
    val format: String = "",
    val interval: Long = 0,
)

/** What the rules editor opens with: the rule [state] and the proxy and group names to pick. */
@Serializable
data class RuleEditorBundle(
    val state: RuleState,
    val proxyNames: List<String>,
)
