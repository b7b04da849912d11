/*
 * Keeps the app's update state in the "app_update" preferences: the newest release found (cached
 * as JSON until the app is updated) and when the release server was last and will next be asked.
 * The opportunistic check asks the server at most once a day and caches a release only when it
 * is newer than the installed version.
 */
package com.github.kr328.clash.util

import android.app.AlarmManager
import android.content.Context
import android.content.SharedPreferences
import com.github.kr328.clash.compareVersions
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object AppUpdateChecker {
    /** The preferences file of the update state. */
    const val PREFS = "app_update"

    private const val KEY_CACHED_RELEASE = "cached_release"
    private const val KEY_INSTALLED_VERSION = "installed_version"
    private const val KEY_LAST_CHECK_AT = "last_check_at"
    private const val KEY_NEXT_PERIODIC_CHECK_AT = "next_periodic_check_at"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Drops the cached release when the installed version differs from the one seen last time
     * (the app was updated, so that release is no longer news), and remembers [versionName].
     */
    fun resetIfUpdated(context: Context, versionName: String) {
        val prefs = prefs(context)
        if (prefs.getString(KEY_INSTALLED_VERSION, null) == versionName) return
        prefs.edit()
            .remove(KEY_CACHED_RELEASE)
            .putString(KEY_INSTALLED_VERSION, versionName)
            .apply()
    }

    /** The cached newer release, or null when none is cached (or it cannot be read). */
    fun peekCachedRelease(context: Context): GitHubReleaseUpdate.Info? {
        val text = prefs(context).getString(KEY_CACHED_RELEASE, null) ?: return null
        return runCatching { Json.decodeFromString<GitHubReleaseUpdate.Info>(text) }.getOrNull()
    }

    /** Caches [info] as the newer release the badge and the dialogs show. */
    fun cacheRelease(context: Context, info: GitHubReleaseUpdate.Info) {
        prefs(context).edit().putString(KEY_CACHED_RELEASE, Json.encodeToString(info)).apply()
    }

    /**
     * Asks the release server when the next periodic check is due (or none was planned): caches
     * the release if it is newer than the installed version, drops the cache if it is not, and
     * plans the next check a day later. An unreachable server leaves the cache as it is.
     */
    suspend fun maybeOpportunisticCheck(context: Context) {
        val prefs = prefs(context)
        val now = System.currentTimeMillis()
        if (now < prefs.getLong(KEY_NEXT_PERIODIC_CHECK_AT, 0L)) return
        prefs.edit()
            .putLong(KEY_LAST_CHECK_AT, now)
            .putLong(KEY_NEXT_PERIODIC_CHECK_AT, now + AlarmManager.INTERVAL_DAY)
            .apply()
        val release = GitHubReleaseUpdate.fetchLatest() ?: return
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0.0.0"
        if (compareVersions(release.tagName, installed) > 0) {
            cacheRelease(context, release)
        } else {
            prefs.edit().remove(KEY_CACHED_RELEASE).apply()
        }
    }
}
