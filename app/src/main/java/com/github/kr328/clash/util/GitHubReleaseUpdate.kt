/*
 * Asks the release server for the app's latest release (GitHub's "latest release" JSON) and reads
 * what the update flow needs from it: the tag, the notes, the page and the first APK asset.
 */
package com.github.kr328.clash.util

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object GitHubReleaseUpdate {
    /** The latest-release address of the app's repository. */
    const val DEFAULT_RELEASE_URL = "https://api.github.com/repos/example-project/releases/latest"

    /** System property that points the check at another server (runs and tests use 127.0.0.1). */
    const val RELEASE_URL_PROPERTY = "clash.update.releaseUrl"

    /** One release: [apkUrl] is null when the release carries no APK. */
    @Serializable
    data class Info(
        val tagName: String,
        val body: String,
        val apkUrl: String?,
        val apkName: String,
        val htmlUrl: String,
    )

    /** The address asked: the system property when set, else [DEFAULT_RELEASE_URL]. */
    val releaseUrl: String
        get() = System.getProperty(RELEASE_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: DEFAULT_RELEASE_URL

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The latest release, or null when the server cannot be reached, answers other than 200 or
     * sends a release without a tag.
     */
    suspend fun fetchLatest(): Info? = withContext(Dispatchers.IO) {
        runCatching {
            val connection = URL(releaseUrl).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                connection.setRequestProperty("Accept", "application/vnd.github+json")
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return@runCatching null
                parse(connection.inputStream.bufferedReader().use { it.readText() })
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
    }

    private fun parse(text: String): Info? {
        val release = json.parseToJsonElement(text).jsonObject
        val tag = release.string("tag_name")?.takeIf { it.isNotBlank() } ?: return null
        val apk = release["assets"]?.jsonArray
            ?.map { it.jsonObject }
            ?.firstOrNull { it.string("name")?.endsWith(".apk", ignoreCase = true) == true }
        return Info(
            tagName = tag,
            body = release.string("body").orEmpty(),
            apkUrl = apk?.string("browser_download_url"),
            apkName = apk?.string("name") ?: "$tag.apk",
            htmlUrl = release.string("html_url").orEmpty(),
        )
    }

    private fun JsonObject.string(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull
}
