/*
 * The response headers of a URL profile's last fetch, kept as fetch_headers.json in the profile's
 * directory so the service can read the subscription's usage, title, brand and settings from them
 * after the commit. The service records them itself with a GET of the subscription URL (the
 * engine's fetcher keeps only the body).
 */
package com.github.kr328.clash.service.util

import android.content.Context
import com.github.kr328.clash.common.util.applyTo
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class FetchHeadersFile(headers: Map<String, String>) {
    /** The headers by lowercased name. */
    val headers: Map<String, String> = headers.mapKeys { it.key.lowercase() }

    /** The value of header [name] (any case), or null when the response had none. */
    fun get(name: String): String? = headers[name.lowercase()]

    /** Saves the headers into [dir] as [FILE_NAME]. */
    fun writeTo(dir: File) {
        File(dir, FILE_NAME).writeText(Json.encodeToString(serializer, headers))
    }

    companion object {
        /** The file in a profile directory that holds the headers. */
        const val FILE_NAME = "fetch_headers.json"

        private val serializer = MapSerializer(String.serializer(), String.serializer())

        /** Reads the headers saved in [dir], or null when none were saved. */
        fun readFrom(dir: File): FetchHeadersFile? {
            val file = File(dir, FILE_NAME)
            if (!file.isFile) return null
            return FetchHeadersFile(Json.decodeFromString(serializer, file.readText()))
        }

        /**
         * GETs [url] with the app's subscription request headers ([userAgent] overrides the
         * User-Agent) and returns the response headers, or null on a non-2xx answer. Blocks.
         */
        fun fetch(context: Context, url: String, userAgent: String?): FetchHeadersFile? {
            val connection = (URL(url.substringBefore('#')).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 15_000
            }
            connection.applyTo(context, userAgent)
            try {
                if (connection.responseCode !in 200..299) return null
                return FetchHeadersFile(
                    connection.headerFields
                        .filter { (name, values) -> name != null && !values.isNullOrEmpty() }
                        .mapValues { it.value.joinToString(", ") },
                )
            } finally {
                connection.disconnect()
            }
        }
    }
}
