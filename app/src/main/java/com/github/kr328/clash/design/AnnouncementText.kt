/*
 * Decodes the announcement text a subscription sends: a value marked "base64:" carries Base64
 * (standard or URL-safe alphabet) of UTF-8 text, any other value is the text itself.
 */
package com.github.kr328.clash.design

import java.util.Base64

/** The text of [raw]; an undecodable "base64:" value is shown as it came. */
internal fun decode(raw: String): String {
    val trimmed = raw.trim()
    if (!trimmed.startsWith("base64:", ignoreCase = true)) return raw
    val payload = trimmed.substring("base64:".length).trim()
    val bytes = runCatching { Base64.getDecoder().decode(payload) }
        .recoverCatching { Base64.getUrlDecoder().decode(payload) }
        .getOrNull() ?: return raw
    return String(bytes, Charsets.UTF_8)
}
