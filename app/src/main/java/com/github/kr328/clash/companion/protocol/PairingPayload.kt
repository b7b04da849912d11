/*
 * What a pairing QR code carries: where the agent listens, who it is, the SHA-256 fingerprint of
 * its certificate (Base64Url) and the token a controller presents as `Authorization: Bearer`.
 * As text: `clashctl-pair://host:port?id=..&fp=..&token=..[&name=..][&app=..]`, an IPv6 host in
 * brackets, values percent-encoded as UTF-8.
 */
package com.github.kr328.clash.companion.protocol

import java.net.URLEncoder

data class PairingPayload(
    val port: Int,
    val host: String,
    val id: String,
    val fp: String,
    val token: String,
    val name: String?,
    val app: String?,
) {
    /** The `clashctl-pair://` text of this payload. */
    fun toUri(): String {
        val authority = if (':' in host) "[$host]:$port" else "$host:$port"
        val params = listOf("id" to id, "fp" to fp, "token" to token, "name" to name, "app" to app)
            .filter { !it.second.isNullOrEmpty() }
            .joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, Charsets.UTF_8.name()).replace("+", "%20") }
        return "clashctl-pair://$authority?$params"
    }
}
