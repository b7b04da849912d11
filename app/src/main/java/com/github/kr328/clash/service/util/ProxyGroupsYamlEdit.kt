/*
 * Adds and removes proxy groups in config.yaml text. Only the top-level proxy-groups block is
 * rewritten; every other line of the file is kept as it was.
 */
package com.github.kr328.clash.service.util

object ProxyGroupsYamlEdit {
    /** The groups of [text], or an empty list when it has none; throws on invalid YAML. */
    private fun groupsOf(text: String): MutableList<Any?> {
        val doc = requireNotNull(parse(text)) { "config.yaml is invalid" }
        doc.requireSupportedShape()
        return (doc.root["proxy-groups"] as? List<*>)?.toMutableList() ?: ArrayList()
    }

    private fun nameOf(group: Any?): String? = (group as? Map<*, *>)?.get("name")?.toString()

    /**
     * Appends a `select` group [name] that takes its proxies from the providers [providerKeys].
     * Returns the new text, or null when a group with that name already exists.
     */
    fun appendSelectGroupUsingProviders(text: String, name: String, providerKeys: List<String>): String? {
        val groups = groupsOf(text)
        if (groups.any { nameOf(it) == name }) return null
        groups += linkedMapOf("name" to name, "type" to "select", "use" to providerKeys.toList())
        return replaceTopLevelBlock(text, "proxy-groups", dumpBlock("proxy-groups", groups))
    }

    /**
     * Removes the group [name] and drops it from the proxies of the other groups. Returns the new
     * text, or null when there is no group with that name.
     */
    fun removeGroupByName(text: String, name: String): String? {
        val groups = groupsOf(text)
        if (groups.none { nameOf(it) == name }) return null
        val rest = groups.filter { nameOf(it) != name }.map { group ->
            val map = group as Map<*, *>
            val proxies = map["proxies"] as? List<*> ?: return@map map
            LinkedHashMap<Any?, Any?>(map).apply { put("proxies", proxies.filter { it?.toString() != name }) }
        }
        return replaceTopLevelBlock(text, "proxy-groups", dumpBlock("proxy-groups", rest))
    }
}
