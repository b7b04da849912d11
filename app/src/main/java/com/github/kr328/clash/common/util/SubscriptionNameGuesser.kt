/*
 * Guesses a profile name from a subscription link: the link's #fragment when it has one, else its
 * host; and cleans names (control characters and line breaks out, spaces collapsed, 64 characters
 * at most).
 */
package com.github.kr328.clash.common.util

import android.net.Uri

object SubscriptionNameGuesser {
    /** True for a mieru share link ("mierus://"), whose name is taken from its fragment. */
    fun isMierusLinkForSubscriptionTitle(url: String): Boolean = url.startsWith("mierus://", ignoreCase = true)

    /** The decoded text after '#', or null when there is none or it is blank. */
    fun parseFragmentName(url: String): String? {
        val fragment = url.substringAfter('#', "")
        if (fragment.isBlank()) return null
        return Uri.decode(fragment).takeIf { it.isNotBlank() }
    }

    /** [name] without control characters, with runs of white space made one space, trimmed and cut to 64. */
    fun sanitizeName(name: String): String =
        name.filter { !it.isISOControl() || it.isWhitespace() }
            .replace(Regex("\\s+"), " ")
            .trim()
            .take(64)

    /** The host of [url] without a leading "www.", or the trimmed link itself when it has no host. */
    fun fallbackName(url: String): String {
        val host = Uri.parse(url.trim()).host?.removePrefix("www.")
        return sanitizeName(host?.takeIf { it.isNotBlank() } ?: url.trim())
    }

    /** [value] trimmed and without one pair of surrounding double quotes. */
    fun normalizeHeaderValue(value: String): String = value.trim().removeSurrounding("\"").trim()

    /**
     * The text of a "base64:" value or of a percent-encoded one, or null when [value] is not
     * encoded (or does not decode).
     */
    fun decodeMaybeEncodedName(value: String): String? = runCatching {
        when {
            value.startsWith("base64:", ignoreCase = true) ->
                String(android.util.Base64.decode(value.substring(7), android.util.Base64.DEFAULT), Charsets.UTF_8)
            '%' in value -> Uri.decode(value).takeIf { it != value }
            else -> null
        }
    }.getOrNull()

    /**
     * The file name of a Content-Disposition value (filename* preferred, percent-decoded), without
     * a .yaml/.yml ending; null when it names none.
     */
    fun parseFilenameFromContentDisposition(value: String): String? {
        val params = value.split(';').map { it.trim() }
        val name = params.firstOrNull { it.startsWith("filename*=", true) }
            ?.substringAfter('=')?.substringAfter("''")?.let { Uri.decode(it) }
            ?: params.firstOrNull { it.startsWith("filename=", true) }?.substringAfter('=')
        return name?.removeSurrounding("\"")?.replace(Regex("\\.(ya?ml)$", RegexOption.IGNORE_CASE), "")
            ?.takeIf { it.isNotBlank() }
    }

    /** The title or name key of a subscription-userinfo value ("upload=..; title=.."), or null. */
    fun parseSubscriptionUserinfo(value: String): String? =
        value.split(';').map { it.trim() }
            .firstOrNull { it.startsWith("title=", true) || it.startsWith("name=", true) }
            ?.substringAfter('=')?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * True when [name] looks like an access token rather than a name: only letters, digits, '-',
     * '_' and '=', with at least three digits and a letter.
     */
    fun looksLikeOpaqueToken(name: String): Boolean =
        name.matches(Regex("[A-Za-z0-9_=-]+")) && name.count { it.isDigit() } >= 3 && name.any { it.isLetter() }
}
