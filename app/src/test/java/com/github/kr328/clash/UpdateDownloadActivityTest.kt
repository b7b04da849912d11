/*
 * The update notification's trampoline: with a cached release it enqueues the APK download, which
 * becomes the pending one, and hands over to the main screen to sync it; without one nothing is
 * enqueued.
 */
package com.github.kr328.clash

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import com.github.kr328.clash.util.AppUpdateChecker
import com.github.kr328.clash.util.GitHubReleaseUpdate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateDownloadActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences(AppUpdateChecker.PREFS, Context.MODE_PRIVATE)

    @Test
    fun enqueuesTheCachedReleaseAndOpensTheMainScreen() {
        AppUpdateChecker.cacheRelease(
            context,
            GitHubReleaseUpdate.Info("v9.0.0", "", "http://127.0.0.1:9/app-v9.apk", "app-v9.apk", ""),
        )
        // The host's download ids start at 0, the system's at 1: take id 0 first.
        context.getSystemService(DownloadManager::class.java)
            .enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1:9/other")))
        val activity = Robolectric.buildActivity(UpdateDownloadActivity::class.java).setup().get()

        assertEquals(1L, prefs.getLong("pending_download_id", -1L))
        assertEquals("Download started", ShadowToast.getTextOfLatestToast())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("com.github.kr328.clash.action.SYNC_PENDING_UPDATE_DOWNLOAD", next.action)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutCachedReleaseNothingIsEnqueued() {
        Robolectric.buildActivity(UpdateDownloadActivity::class.java).setup()
        assertEquals(-1L, prefs.getLong("pending_download_id", -1L))
    }
}
