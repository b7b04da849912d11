/*
 * Acts as a trampoline that starts downloading the APK of the cached release, reports the result
 * by toast and then hands control back to MainActivity.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.util.AppUpdateChecker
import com.nemu.clashfest.clash.alpha.R

class UpdateDownloadActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val cached = AppUpdateChecker.peekCachedRelease(this)
        val enqueueResult = runCatching {
            val apkUrl = cached?.apkUrl
            // A release without an APK URL is treated the same as no cached release.
            if (cached != null && apkUrl != null) {
                enqueueApkDownload(this, cached.tagName, apkUrl, cached.apkName)
            } else {
                -1L
            }
        }.onFailure { err ->
            Log.w("Update action enqueue failed: ${err.message}")
        }
        // Any thrown exception or missing release leaves -1, which the check below counts as
        // failure.
        val enqueuedId = enqueueResult.getOrDefault(-1L)

        if (enqueuedId > 0L) {
            // Dismiss the update notification once the download is queued
            NotificationManagerCompat.from(applicationContext).cancel(1103)
            Toast.makeText(this, R.string.about_download_started, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, R.string.about_download_failed, Toast.LENGTH_SHORT).show()
        }

        // MainActivity is reopened in both cases; CLEAR_TOP with SINGLE_TOP lets an existing
        // instance take this action instead of stacking a new one.
        val intent = Intent(this, MainActivity::class.java)
            .setAction("com.github.kr328.clash.action.SYNC_PENDING_UPDATE_DOWNLOAD")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        startActivity(intent)
        if (isTaskRoot) {
            finishAndRemoveTask()
        } else {
            finish()
        }
    }
}
