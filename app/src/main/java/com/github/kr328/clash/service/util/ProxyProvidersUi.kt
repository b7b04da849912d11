/*
 * Turns a profile's proxy-providers block and its labels file into the rows the providers editor
 * shows, and the edited rows back into the block and labels. The editor keys its providers
 * sub1, sub2, ... in row order; the labels file maps each key to the title the user gave it.
 */
package com.github.kr328.clash.service.util

import org.json.JSONObject

object ProxyProvidersUi {
    /**
     * The rows of the proxy-providers [yaml] (the block with or without its `proxy-providers:`
     * line), in file order; a row's title is its label from [labels], else its key. Blank or
     * unreadable YAML gives no rows.
     */
    fun parseRows(yaml: String?, labels: Map<String, String>): List<ProxyProviderUiRow> {
        if (yaml.isNullOrBlank()) return emptyList()
        val root = runCatching { loadYaml(yaml) }.getOrNull() as? Map<*, *> ?: return emptyList()
        val providers = (root["proxy-providers"] ?: root) as? Map<*, *> ?: return emptyList()
        return providers.mapNotNull { (key, value) ->
            val entry = value as? Map<*, *> ?: return@mapNotNull null
            ProxyProviderUiRow(
                title = labels[key.toString()] ?: key.toString(),
                url = entry["url"]?.toString().orEmpty(),
                intervalSeconds = entry["interval"]?.toString()?.toLongOrNull() ?: 3600L,
            )
        }
    }

    /** The labels file's key-to-title map; missing or invalid JSON gives an empty map. */
    fun parseLabelsJson(json: String?): Map<String, String> {
        val obj = runCatching { JSONObject(json ?: return emptyMap()) }.getOrNull() ?: return emptyMap()
        return obj.keys().asSequence().associateWith { obj.optString(it) }
    }

    /** The proxy-providers block for [rows]: one http provider per row, keyed sub1, sub2, ... */
    fun buildProxyProvidersDocument(rows: List<ProxyProviderUiRow>): String =
        dumpBlock("proxy-providers", rows.withIndex().associate { (i, row) ->
            "sub${i + 1}" to linkedMapOf(
                "type" to "http",
                "url" to row.url.trim(),
                "interval" to row.intervalSeconds,
                "path" to "./providers/sub${i + 1}.yaml",
            )
        })

    /** The labels of [rows] by their keys; rows without a title get none. */
    fun buildLabels(rows: List<ProxyProviderUiRow>): Map<String, String> =
        rows.withIndex()
            .filter { it.value.title.isNotBlank() }
            .associate { (i, row) -> "sub${i + 1}" to row.title.trim() }
}
