/*
 * Hides secrets in a profile's YAML before it is shown: the values of credential keys (passwords,
 * UUIDs, private and pre-shared keys, tokens, the controller secret) in block and flow style, and
 * the query of provider URLs, which often carries the subscription token. Everything else of the
 * text stays as it is.
 */
package com.github.kr328.clash.service.util

object XDriveSecretRedactor {
    /** What a hidden value is replaced with. */
    const val MASK = "\"***\""

    private val secretKeys = listOf(
        "password", "uuid", "private-key", "pre-shared-key", "psk", "auth", "auth-str", "auth_str",
        "token", "secret", "obfs-password", "passphrase",
    )

    // key: value, where the value runs to the end of the line, a comma or a closing brace.
    private val secretValue = Regex(
        "((?:^|[\\s{,-])(?:" + secretKeys.joinToString("|") { Regex.escape(it) } + ")\\s*:\\s+)" +
            "(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^']|'')*'|[^\\s,}#][^,}#]*?)(?=\\s*(?:[,}#]|$))",
        setOf(RegexOption.MULTILINE),
    )

    private val urlQuery = Regex("((?:^|[\\s{,-])url\\s*:\\s+[\"']?[a-zA-Z][a-zA-Z0-9+.-]*://[^?\\s\"',}#]*)\\?[^\\s\"',}#]*")

    /** [text] with every secret value replaced by [MASK] and URL queries cut off. */
    fun redactConfigYaml(text: String): String = text
        .replace(secretValue) { it.groupValues[1] + MASK }
        .replace(urlQuery) { it.groupValues[1] + "?***" }
}
