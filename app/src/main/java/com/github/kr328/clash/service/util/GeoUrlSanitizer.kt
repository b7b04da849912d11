/*
 * Cleans the geo database download addresses (`geox-url`) a downloaded profile sets: an address
 * that is not an http(s) URL with a host is dropped, so the engine falls back to its default for
 * that database instead of failing or reading a local path.
 */
package com.github.kr328.clash.service.util

import java.io.File
import java.net.URI

object GeoUrlSanitizer {
    /** Sanitizes config.yaml in profile directory [dir]; the file is written only when changed. */
    fun sanitizeProfile(dir: File) {
        val file = File(dir, "config.yaml")
        if (!file.isFile) return
        val text = file.readText()
        val sanitized = sanitizeText(text)
        if (sanitized != text) file.writeText(sanitized)
    }

    /** [text] without the geox-url entries that are not usable download URLs. */
    internal fun sanitizeText(text: String): String {
        val urls = parse(text)?.root?.get("geox-url") as? Map<*, *> ?: return text
        val kept = urls.filter { (_, value) -> isDownloadUrl(value?.toString()) }
        if (kept.size == urls.size) return text
        return replaceTopLevelBlock(text, "geox-url", if (kept.isEmpty()) null else dumpBlock("geox-url", kept))
    }

    private fun isDownloadUrl(value: String?): Boolean {
        val uri = runCatching { URI(value?.trim() ?: return false) }.getOrNull() ?: return false
        val scheme = uri.scheme?.lowercase()
        return (scheme == "http" || scheme == "https") && !uri.host.isNullOrBlank()
    }
}
