/*
 * Downloads a release APK through the system DownloadManager into the app's own download folder,
 * and tells whether a finished download is such a file before it goes to the package installer.
 * The download id is also kept under "pending_download_id" in the update preferences, so the main
 * screen can install it when the download completes or on its next resume.
 */
package com.github.kr328.clash

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.github.kr328.clash.util.AppUpdateChecker
import java.io.File

/** The folder the APKs are downloaded into: "Download" in the app's external files. */
private fun apkDownloadDir(context: Context): File? =
    context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)

/**
 * Enqueues the download of [apkUrl] as [apkName] (only its last path part is used) for release
 * [version] and returns the download id. Throws when the release has no APK URL or the download
 * service is missing.
 */
fun enqueueApkDownload(context: Context, version: String, apkUrl: String?, apkName: String): Long {
    val url = requireNotNull(apkUrl) { "release $version has no APK" }
    val dm = requireNotNull(context.getSystemService(DownloadManager::class.java)) { "no download service" }
    val request = DownloadManager.Request(Uri.parse(url))
        .setTitle(apkName)
        .setDescription(version)
        .setMimeType("application/vnd.android.package-archive")
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, File(apkName).name)
    val id = dm.enqueue(request)
    context.getSharedPreferences(AppUpdateChecker.PREFS, Context.MODE_PRIVATE)
        .edit().putLong("pending_download_id", id).apply()
    return id
}

/**
 * True when [path] (a download's local URI or plain path) names an existing ".apk" file inside the
 * app's own download folder; links that step out of the folder are resolved first.
 */
fun isTrustedDownloadedApk(context: Context, path: String?): Boolean {
    if (path.isNullOrBlank()) return false
    val dir = apkDownloadDir(context) ?: return false
    val uri = Uri.parse(path)
    val file = when (uri.scheme) {
        null -> File(path)
        "file" -> File(uri.path ?: return false)
        else -> return false
    }
    val canonical = runCatching { file.canonicalFile }.getOrNull() ?: return false
    val root = runCatching { dir.canonicalFile }.getOrNull() ?: return false
    return canonical.isFile &&
        canonical.name.endsWith(".apk", ignoreCase = true) &&
        canonical.path.startsWith(root.path + File.separator)
}
