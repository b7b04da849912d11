/*
 * The APK download of the self-update: an enqueued download is remembered as pending, and only an
 * .apk inside the app's own download folder counts as trusted for the installer.
 */
package com.github.kr328.clash

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.github.kr328.clash.util.AppUpdateChecker
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppUpdateDownloadTest {
    /**
     * Robolectric's application. The update prefs, the download folder and the checks all use it.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun enqueuedDownloadIsPending() {
        // The returned id must be stored under pending_download_id. The MIN_VALUE default makes a
        // missing key fail the comparison.
        val id = enqueueApkDownload(context, "v2.0.0", "http://127.0.0.1:9/app-v2.0.0.apk", "app-v2.0.0.apk")
        val prefs = context.getSharedPreferences(AppUpdateChecker.PREFS, Context.MODE_PRIVATE)
        assertEquals(id, prefs.getLong("pending_download_id", Long.MIN_VALUE))
    }

    @Test
    fun onlyApksInTheDownloadFolderAreTrusted() {
        // mkdirs() makes sure the folder exists before files are written into it.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.apply { mkdirs() }
        val apk = File(dir, "app.apk").apply { writeText("apk") }
        // A same-named .apk one level up is reached below through ".." in a path that starts with
        // the folder's own path. It must still be refused.
        File(dir.parentFile, "app.apk").writeText("apk")
        File(dir, "notes.txt").writeText("txt")

        assertTrue(isTrustedDownloadedApk(context, Uri.fromFile(apk).toString()))
        assertFalse(isTrustedDownloadedApk(context, "file://${dir.path}/../app.apk"))
        // A non-.apk file in the folder, a content URI and null are all refused.
        assertFalse(isTrustedDownloadedApk(context, Uri.fromFile(File(dir, "notes.txt")).toString()))
        assertFalse(isTrustedDownloadedApk(context, "content://downloads/all_downloads/1"))
        assertFalse(isTrustedDownloadedApk(context, null))
    }
}
