/*
 * Names a subscription while it is imported: a name guessed from the link at once (its #fragment,
 * or its host), and a better one looked up in the background from the title the subscription
 * server sends in its response headers.
 */
package com.github.kr328.clash.util

import android.content.Context
import com.github.kr328.clash.common.util.SubscriptionNameGuesser
import com.github.kr328.clash.common.util.applyTo
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

object AsyncNameResolver {
    /** The name to use now, and the server's title once it is known (null when there is none). */
    data class Pending(val preliminaryName: String, val betterName: Deferred<String?>)

    /**
     * Computes a fallback name synchronously, starts resolution in coroutineScope, and returns
     * both at once, so callers can show the fallback until the deferred completes. The fragment
     * after '#' is used when sanitizeName keeps it. Otherwise a fixed name is used for links
     * accepted by isMierusLinkForSubscriptionTitle, and fallbackName of the text before '#' for
     * all others. The resolver receives the untrimmed url.
     */
    fun start(
        coroutineScope: CoroutineScope,
        context: Context,
        url: String,
    ): AsyncNameResolver.Pending {
        val trimmed = url.trim()
        val mierusTitle = SubscriptionNameGuesser.isMierusLinkForSubscriptionTitle(trimmed)
        val fallback =
            when {
                mierusTitle ->
                    SubscriptionNameGuesser
                        .parseFragmentName(trimmed)
                        ?.let(SubscriptionNameGuesser::sanitizeName)
                        ?: "mieru"
                else ->
                    SubscriptionNameGuesser
                        .parseFragmentName(trimmed)
                        ?.let(SubscriptionNameGuesser::sanitizeName)
                        ?: SubscriptionNameGuesser.fallbackName(trimmed.substringBefore('#'))
            }
        val deferred = coroutineScope.async { AsyncNameResolver.resolve(context, url, fallback) }
        return AsyncNameResolver.Pending(fallback, deferred)
    }

    /**
     * The title the server at [url] sends ("profile-title", plain or "base64:"-encoded), when it
     * differs from [fallback]; null for other links, a failed request or no title.
     */
    suspend fun resolve(context: Context, url: String, fallback: String): String? = withContext(Dispatchers.IO) {
        val clean = url.trim().substringBefore('#')
        if (!clean.startsWith("http://", true) && !clean.startsWith("https://", true)) return@withContext null
        val title = try {
            val connection = (URL(clean).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 15_000
                readTimeout = 15_000
            }
            connection.applyTo(context, null)
            try {
                if (connection.responseCode !in 200..299) null else connection.getHeaderField("profile-title")
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }?.trim() ?: return@withContext null
        val decoded = if (title.startsWith("base64:")) {
            runCatching { String(Base64.getDecoder().decode(title.removePrefix("base64:"))) }.getOrNull() ?: return@withContext null
        } else {
            title
        }
        SubscriptionNameGuesser.sanitizeName(decoded).takeIf { it.isNotBlank() && it != fallback }
    }
}
