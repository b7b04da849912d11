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
}
