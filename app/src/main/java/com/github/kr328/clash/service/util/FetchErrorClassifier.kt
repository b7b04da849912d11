/*
 * Turns a failed profile download into a clearer error by looking at what was actually saved in
 * the processing directory: nothing, a web page, a base64 list of share links or YAML that is not
 * a profile. When the file gives no hint, the engine's error is kept as it is.
 */
package com.github.kr328.clash.service.util

import java.io.File

object FetchErrorClassifier {
    private val base64 = Regex("^[A-Za-z0-9+/=_\\-\\s]+$")

    /** The error to report for [exception], judged by config.yaml in [dir]. */
    fun clarify(dir: File, exception: Exception): Throwable {
        val file = File(dir, "config.yaml")
        if (!file.isFile) return exception
        val text = runCatching { file.readText() }.getOrNull() ?: return exception
        val head = text.trimStart().take(512).lowercase()
        val message = when {
            text.isBlank() -> "The subscription returned an empty response"
            head.startsWith("<!doctype html") || head.startsWith("<html") || head.contains("<head") ->
                "The subscription returned a web page instead of a profile"
            !text.contains(':') && base64.matches(text.trim()) ->
                "The subscription returned a base64 list of links, not a Clash profile"
            parse(text) == null -> "The subscription returned text that is not a YAML profile"
            else -> return exception
        }
        return IllegalStateException("$message: ${exception.message}", exception)
    }
}
