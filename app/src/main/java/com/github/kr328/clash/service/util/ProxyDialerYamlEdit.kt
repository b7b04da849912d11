/*
 * Reads and edits the `dialer-proxy` links between proxies of a profile. A profile directory holds
 * config.yaml and the files of its proxy providers under providers/; each of them may list proxies.
 * Edits are computed as patches (current and proposed text of one file) so they can be previewed
 * before they are written; only the top-level proxies block of a file is rewritten.
 */
package com.github.kr328.clash.service.util

import java.io.File

object ProxyDialerYamlEdit {
    /** Proxy [targetName] dials through [dialerName]; it is listed in [relativePath]. */
    data class DialerChain(val targetName: String, val dialerName: String, val relativePath: String)

    /** One file's edit: its text now and after the edit; [providerFile] is false for config.yaml. */
    data class DialerPatch(
        val relativePath: String,
        val currentYaml: String,
        val proposedYaml: String,
        val providerFile: Boolean,
    )

    private const val KEY = "dialer-proxy"

    /** config.yaml first, then the provider files in path order, as paths relative to [dir]. */
    private fun profileFiles(dir: File): List<String> {
        val providers = File(dir, "providers").walkTopDown()
            .filter { it.isFile && (it.extension == "yaml" || it.extension == "yml") }
            .map { it.relativeTo(dir).invariantSeparatorsPath }
            .sorted()
            .toList()
        return listOf("config.yaml").filter { File(dir, it).isFile } + providers
    }

    /** The proxies listed in [text]; an unreadable file lists none. */
    private fun proxiesOf(text: String): List<Map<*, *>> =
        (parse(text)?.root?.get("proxies") as? List<*>)?.filterIsInstance<Map<*, *>>() ?: emptyList()

    /** [text] with each proxy replaced by [edit] of it. */
    private fun rewriteProxies(text: String, edit: (Map<*, *>) -> Map<*, *>): String {
        val proxies = (parse(text)?.root?.get("proxies") as? List<*>) ?: return text
        val next = proxies.map { if (it is Map<*, *>) edit(it) else it }
        return replaceTopLevelBlock(text, "proxies", dumpBlock("proxies", next))
    }

    /** Every proxy that has a dialer-proxy, across config.yaml and the provider files. */
    fun listDialerChains(dir: File): List<DialerChain> = profileFiles(dir).flatMap { path ->
        proxiesOf(File(dir, path).readText()).mapNotNull { proxy ->
            val dialer = proxy[KEY]?.toString()?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            DialerChain(proxy["name"]?.toString() ?: return@mapNotNull null, dialer, path)
        }
    }

    /**
     * The patch that sets the dialer-proxy of [targetName] to [dialerName], or removes it when
     * [dialerName] is null or blank. Null when no file lists a proxy of that name.
     */
    fun previewDialerProxy(dir: File, targetName: String, dialerName: String?): DialerPatch? {
        val dialer = dialerName?.takeIf { it.isNotBlank() }
        for (path in profileFiles(dir)) {
            val current = File(dir, path).readText()
            if (proxiesOf(current).none { it["name"]?.toString() == targetName }) continue
            val proposed = rewriteProxies(current) { proxy ->
                if (proxy["name"]?.toString() != targetName) proxy
                else LinkedHashMap<Any?, Any?>(proxy).apply { if (dialer != null) put(KEY, dialer) else remove(KEY) }
            }
            return DialerPatch(path, current, proposed, path != "config.yaml")
        }
        return null
    }

    /** One patch per file that has proxies with a dialer-proxy, removing all of them. */
    fun previewClearAllDialerProxies(dir: File): List<DialerPatch> = profileFiles(dir).mapNotNull { path ->
        val current = File(dir, path).readText()
        if (proxiesOf(current).none { it.containsKey(KEY) }) return@mapNotNull null
        val proposed = rewriteProxies(current) { proxy ->
            if (!proxy.containsKey(KEY)) proxy else LinkedHashMap<Any?, Any?>(proxy).apply { remove(KEY) }
        }
        DialerPatch(path, current, proposed, path != "config.yaml")
    }

    /** Removes every dialer-proxy of the profile; true when some file changed. */
    fun clearAllDialerProxies(dir: File): Boolean {
        val patches = previewClearAllDialerProxies(dir)
        for (patch in patches) {
            (resolvePatchPath(dir, patch) ?: continue).writeText(patch.proposedYaml)
        }
        return patches.isNotEmpty()
    }

    /** The existing file [patch] names, or null when it is missing or lies outside [dir]. */
    fun resolvePatchPath(dir: File, patch: DialerPatch): File? {
        val root = dir.canonicalFile
        val file = File(root, patch.relativePath).canonicalFile
        if (!file.path.startsWith(root.path + File.separator) || !file.isFile) return null
        return file
    }
}
