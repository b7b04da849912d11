/*
 * Fetches a subscription URL and turns its response headers into a SubscriptionMetadata and a
 * BrandManifest, both read from the same connection's header fields. The work runs on the IO
 * dispatcher, and a refused scheme, a non-2xx status or any thrown exception all fall back to a
 * pair of empty instances, so callers get a pair rather than an exception.
 */
package com.github.kr328.clash.common.util

import android.content.Context
import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.common.branding.BrandManifestParser
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Issues a GET request and reads subscription metadata and the brand manifest from the response.
 * Returns empty values when the request fails or is not allowed.
 */
object SubscriptionMetadataFetcher {
    suspend fun fetchWithBrand(
        urlString: String,
        allowHttpMetadata: Boolean,
        context: Context,
        userAgentOverride: String? = null,
    ): Pair<SubscriptionMetadata, BrandManifest> = withContext(Dispatchers.IO) {
        val empty = SubscriptionMetadata()
        val emptyBrand = BrandManifest()

        // The fragment after # is dropped before requesting; for example sub#tag becomes sub.
        val cleanUrl = urlString.substringBefore('#')
        // Plain http is refused unless the caller allows it, and the scheme test ignores case.
        if (cleanUrl.startsWith("http://", ignoreCase = true) && !allowHttpMetadata) {
            return@withContext empty to emptyBrand
        }

        try {
            val connection = (URL(cleanUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 15_000
                readTimeout = 15_000
                instanceFollowRedirects = true
            }
            connection.applyTo(context, userAgentOverride)
            try {
                connection.connect()
                val code = connection.responseCode
                // Redirects are followed first, so only the final response's status is checked.
                if (code !in 200..299) return@withContext empty to emptyBrand

                val meta = parseHeaders { name -> connection.getHeaderField(name) }
                val headerBrand = BrandManifestParser.parse { name -> connection.getHeaderField(name) }
                meta to headerBrand
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            empty to emptyBrand
        }
    }
}
