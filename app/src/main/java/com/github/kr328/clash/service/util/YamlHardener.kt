/*
 * Tightens the TLS settings of the proxies of a freshly downloaded profile (config.yaml and the
 * provider files under providers/), following the user's hardening mode: Strict turns certificate
 * verification on for every proxy, Compat only where the proxy does not pin a certificate
 * fingerprint, Off changes nothing.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.service.model.ProxyHardeningMode
import java.io.File

object YamlHardener {
    private const val SKIP_CERT_VERIFY = "skip-cert-verify"

    /** Hardens the profile in directory [dir] according to [mode]; files without changes stay. */
    fun hardenProfile(dir: File, mode: ProxyHardeningMode) {
        if (mode == ProxyHardeningMode.Off) return
        val files = listOf(File(dir, "config.yaml")) + File(dir, "providers").walkTopDown()
            .filter { it.extension == "yaml" || it.extension == "yml" }
        for (file in files.filter { it.isFile }) {
            val text = file.readText()
            val hardened = hardenText(text, mode)
            if (hardened != text) file.writeText(hardened)
        }
    }

    /** [text] with the proxies' skip-cert-verify turned off where [mode] asks for it. */
    internal fun hardenText(text: String, mode: ProxyHardeningMode): String {
        val proxies = parse(text)?.root?.get("proxies") as? List<*> ?: return text
        var changed = false
        val next = proxies.map { proxy ->
            if (proxy !is Map<*, *> || proxy[SKIP_CERT_VERIFY] != true) return@map proxy
            // A pinned fingerprint still verifies the server, so Compat keeps such proxies working.
            if (mode == ProxyHardeningMode.Compat && proxy["fingerprint"]?.toString()?.isNotBlank() == true) {
                return@map proxy
            }
            changed = true
            LinkedHashMap<Any?, Any?>(proxy).apply { put(SKIP_CERT_VERIFY, false) }
        }
        if (!changed) return text
        return replaceTopLevelBlock(text, "proxies", dumpBlock("proxies", next))
    }
}
