/*
 * The update dialog's buttons: open the release page in a viewer, or download the release APK
 * and remember its download id for the install.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat

import com.github.kr328.clash.util.GitHubReleaseUpdate
import com.nemu.clashfest.clash.alpha.R

/**
 * Handles one button of the update dialog; the action chosen at construction decides which branch
 * runs, and the dialog and button index are ignored.
 */
internal class MainAppUpdatesClickListener(
    private val updates: MainAppUpdates,
    private val info: GitHubReleaseUpdate.Info,
    private val action: Action,
) : DialogInterface.OnClickListener {
    enum class Action {
        OPEN_RELEASE,
        DOWNLOAD_APK,
    }

    override fun onClick(
        dialog: DialogInterface?,
        which: Int,
    ) {
        when (action) {
            Action.OPEN_RELEASE -> {
                // Any failure to start a viewer for the release page is swallowed without
                // feedback.
                runCatching {
                    updates.activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(info.htmlUrl)),
                    )
                }
            }

            Action.DOWNLOAD_APK -> {
                val activity = updates.activity
                val context = activity.applicationContext
                // Dismisses the notification posted under id 1103 with no tag before the download
                // is queued.
                NotificationManagerCompat.from(context).cancel(null, 1103)

                runCatching {
                    val downloadId =
                        enqueueApkDownload(
                            context = activity,
                            version = info.tagName.ifBlank { "update" },
                            apkUrl = info.apkUrl,
                            apkName = info.apkName,
                        )
                    // Only a positive id counts as queued; otherwise nothing is saved and no toast
                    // appears.
                    if (downloadId > 0) {
                        updates.pendingApkDownloadId = downloadId
                        // The id is also persisted in preferences under pending_download_id, not
                        // only kept in memory.
                        updates.updatePrefs
                            .edit()
                            .putLong("pending_download_id", downloadId)
                            .apply()
                        Toast.makeText(activity, R.string.about_download_started, Toast.LENGTH_SHORT).show()
                    }
                }.onFailure {
                    Toast.makeText(activity, R.string.about_download_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
