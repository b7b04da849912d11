/*
 * The request headers the app sends when it fetches a subscription: a User-Agent naming the core
 * release, the app version and the core's features (unless the profile sets its own), followed by
 * device headers (hardware id, OS, model, app version). They are set on an HttpURLConnection or
 * handed to the core's fetcher as JSON.
 */
package com.github.kr328.clash.common.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.util.regex.Pattern
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object SubscriptionRequestHeaders {
    /** The core's release tag, e.g. "v1.19.34"; set at start. */
    @Volatile
    var coreTag: String? = null

    /** Asks the running core for its feature list; it answers null while the core is unreachable. */
    @Volatile
    var coreFeaturesProvider: (() -> List<String>?)? = null

    /** The feature list once the provider answered, so it is asked only once per process. */
    @Volatile
    var resolvedCoreFeatures: List<String>? = null

    /** The release part of a core tag: "v1.19.34-alpha" gives "v1.19.34". */
    val releaseTag = Regex("""^(v?\d+(?:\.\d+)*)""")

    /** The numeric part of a version name: "1.2.3-beta (45)" gives "1.2.3". */
    val semverPrefix = Regex("""^(\d+(?:\.\d+)*)""")

    /**
     * The headers in the order they are sent: User-Agent first, then the device headers.
     */
    fun headers(context: Context, userAgentOverride: String?): Map<String, String> {
        var ua = userAgentOverride?.trim()
        // With no usable override a User-Agent is built, e.g. "mihomo/<tag> ClashFest/1.2.3
        // (a; b)"; the tag part is left out when coreTag yields none and the parenthesised
        // part when no feature is non-blank.
        if (ua.isNullOrBlank()) {
            var versionName = "0"
            // A missing or unreadable package version leaves versionName as "0".
            try {
                val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                if (installed != null) {
                    versionName = installed
                }
            } catch (_: Exception) {
            }
            val coreTag = SubscriptionRequestHeaders.coreTag
            var features = SubscriptionRequestHeaders.resolvedCoreFeatures
            if (features == null) {
                val provider = SubscriptionRequestHeaders.coreFeaturesProvider
                if (provider == null) {
                    features = emptyList()
                } else {
                    // A provider that throws is cached as an empty list and not called again;
                    // with no provider, or one that cannot answer yet (null), nothing is cached,
                    // so a later call still asks.
                    val answer = try {
                        provider.invoke()
                    } catch (_: Throwable) {
                        emptyList()
                    }
                    features = answer ?: emptyList()
                    if (answer != null) SubscriptionRequestHeaders.resolvedCoreFeatures = answer
                }
            }
            val releaseTag = coreTag?.trim()
                ?.let { SubscriptionRequestHeaders.releaseTag.find(it) }
                ?.groupValues?.get(1)
            SubscriptionRequestHeaders.semverPrefix.find(versionName)?.groupValues?.get(1)?.let {
                versionName = it
            }
            val builder = StringBuilder("mihomo")
            if (!releaseTag.isNullOrEmpty()) {
                builder.append('/')
                builder.append(releaseTag)
            }
            builder.append(" ClashFest/")
            builder.append(versionName)
            val trimmedFeatures = features.map { it.trim() }.filter { it.isNotEmpty() }
            if (trimmedFeatures.isNotEmpty()) {
                builder.append(" (")
                builder.append(trimmedFeatures.joinToString("; "))
                builder.append(')')
            }
            ua = builder.toString()
        }
        val defaults = LinkedHashMap<String, String>()
        defaults["User-Agent"] = ua
        // Entries from headerMap are added after User-Agent; a User-Agent key there replaces
        // the built value, since the map keeps one value per name.
        defaults.putAll(headerMap(context))
        return defaults
    }

    /**
     * The same headers as a JSON object of name to value, as the core's fetcher takes them.
     */
    fun toNativeFetchJson(context: Context, userAgentOverride: String?): String =
        JsonObject(headers(context, userAgentOverride).mapValues { JsonPrimitive(it.value) }).toString()

    /**
     * The device headers: hardware id, OS name and release, device model and app version.
     */
    fun headerMap(context: Context): Map<String, String> {
        var version = "0"
        val packageManager = context.packageManager
        val packageName = context.packageName
        try {
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            if (versionName != null) {
                version = versionName
            }
        } catch (e: Exception) {
        }
        // The hardware id is the lowercase hex SHA-256 of a fixed prefix, the package name and
        // the secure settings id (or "unknown"). It is always 64 characters and stays stable
        // for one app on one device.
        val androidId = Settings.Secure.getString(context.contentResolver, "android_id")
        val seed = "cf|" + packageName + "|" + (androidId ?: "unknown")
        val hwid = MessageDigest.getInstance("SHA-256").digest(seed.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        // Manufacturer and model are joined, trimmed and collapsed to single spaces, so "Maker
        // X1 " becomes "Maker X1".
        val model = (Build.MANUFACTURER + " " + Build.MODEL).trim()
        val normalizedModel = Pattern.compile("\\s+").matcher(model).replaceAll(" ")
        // mapOf keeps insertion order, so the headers are produced in the order listed, and a
        // null OS release becomes an empty string.
        return mapOf(
            Pair("x-hwid", hwid),
            Pair("x-device-os", "Android"),
            Pair("x-ver-os", Build.VERSION.RELEASE ?: ""),
            Pair("x-device-model", normalizedModel),
            Pair("x-app-version", version),
        )
    }
}

/**
 * Sets the subscription request headers on this connection.
 */
fun HttpURLConnection.applyTo(context: Context, userAgentOverride: String?) {
    for ((name, value) in SubscriptionRequestHeaders.headers(context, userAgentOverride).entries) {
        setRequestProperty(name, value)
    }
}
