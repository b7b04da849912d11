/*
 * URL-safe Base64 without padding, as ids, tokens and fingerprints travel in URLs and headers.
 */
package com.github.kr328.clash.companion.protocol

import java.util.Base64

object Base64Url {
    /** [bytes] as URL-safe Base64 text without '=' padding. */
    fun encode(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}
