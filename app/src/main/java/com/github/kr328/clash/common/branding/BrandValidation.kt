/*
 * Cleans brand values that come from a subscription server before they are shown or stored:
 * tri-state flags, bounded single-line strings, http(s) links, hex colours and the proxy group
 * layout.
 */
package com.github.kr328.clash.common.branding

import java.net.URI

object BrandValidation {
    /** "#RRGGBB" in either case. */
    val HEX_COLOR = Regex("^#[0-9A-Fa-f]{6}$")

    /** The proxy group layouts the main screen knows. */
    private val LAYOUTS = setOf("tabs", "dropdown")

    /**
     * "true", "1" and "yes" give true; "false", "0" and "no" give false (any case, trimmed);
     * anything else, or null, gives null.
     */
    fun parseBoolean(raw: String?): Boolean? = when (raw?.trim()?.lowercase()) {
        "true", "1", "yes" -> true
        "false", "0", "no" -> false
        else -> null
    }

    /**
     * Drops control characters, trims, and cuts the text to [maxLength] characters; blank gives
     * null.
     */
    fun cleanString(maxLength: Int, raw: String?): String? {
        val clean = raw?.filterNot { it.isISOControl() }?.trim() ?: return null
        if (clean.isEmpty()) return null
        return clean.take(maxLength).trim()
    }

    /**
     * An absolute http or https URL with a host, trimmed; anything else gives null.
     */
    fun cleanBrandUrl(raw: String?): String? {
        val text = raw?.trim()?.takeIf { it.isNotEmpty() && it.length <= 2048 } ?: return null
        val uri = try {
            URI(text)
        } catch (_: Exception) {
            return null
        }
        val scheme = uri.scheme?.lowercase() ?: return null
        if (scheme != "http" && scheme != "https") return null
        if (uri.host.isNullOrEmpty()) return null
        return text
    }

    /**
     * "tabs" or "dropdown" (any case, trimmed); anything else gives null.
     */
    fun parseProxyGroupLayout(raw: String?): String? =
        raw?.trim()?.lowercase()?.takeIf { it in LAYOUTS }
}
