/*
 * Runs the app's self-update flow for the main activity. The about screen's check button fetches
 * the latest release and compares its tag with the installed version name. A newer release is
 * cached, which lights the header badge and opens a dialog offering to download the APK. The
 * download id is kept both in a field and in shared preferences. When a broadcast delivers a
 * finished download, checkDownloadedApkAndInstall reads its status and hands success to
 * installDownloadedApk, which checks the file path and the install permission before starting the
 * package installer.
 */
package com.github.kr328.clash

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.showAbout
import com.github.kr328.clash.util.AboutVersions
import com.github.kr328.clash.util.AppUpdateChecker
import com.github.kr328.clash.util.GitHubReleaseUpdate
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MainAppUpdates(val activity: MainActivity) {

    /**
     * Opened lazily on first use; it holds the persisted copy of the pending download id under
     * "pending_download_id".
     */
    val updatePrefs by lazy {
        activity.getSharedPreferences(AppUpdateChecker.PREFS, Context.MODE_PRIVATE)
    }

    /**
     * Forwards the id carried by the broadcast; if the extra is absent, -1 is passed on.
     */
    val apkDownloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            checkDownloadedApkAndInstall(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L))
        }
    }

    var downloadReceiverRegistered = false
    /**
     * -1 means no download is pending; it is only set from a positive id returned when a download
     * is enqueued.
     */
    var pendingApkDownloadId: Long = -1L
    /**
     * Read before launching a check and set inside the launched coroutine, so repeated taps do not
     * start a second check.
     */
    var isCheckingUpdates = false

    // region auto-update

    fun bindOpenAbout(scope: CoroutineScope, design: MainDesign): () -> Unit = {
        scope.launch {
            // Handed to showAbout, which supplies the callbacks that toggle the loading state and
            // set the status text.
            val onCheckUpdates: ((Boolean) -> Unit, (String?) -> Unit) -> Unit = { setLoading, setStatus ->
                // Ignore repeated taps while a check is already running
                if (!isCheckingUpdates) {
                    scope.launch {
                        isCheckingUpdates = true
                        setStatus(null)
                        setLoading(true)
                        try {
                            checkForUpdates(design, setStatus)
                        } finally {
                            isCheckingUpdates = false
                            setLoading(false)
                        }
                    }
                }
            }
            val app = AboutVersions.app
            val core = AboutVersions.core
            // Stays null when no release is cached, so the about screen shows no update line.
            val updateLine = AppUpdateChecker.peekCachedRelease(activity)
                ?.let { activity.getString(R.string.about_update_available, it.tagName) }
            design.showAbout(onCheckUpdates, updateLine, app, core)
        }
    }

    /**
     * Opens the about sheet when the user asked ([manual]); otherwise shows the dialog of the
     * cached newer release, if there is one.
     */
    fun showUpdatesDialog(design: MainDesign, manual: Boolean) {
        if (manual) bindOpenAbout(activity, design)() else showUpdateAvailableDialog()
    }

    /** Opens the page of the cached newer release; does nothing when none is cached. */
    fun openReleaseInBrowser() {
        val rel = AppUpdateChecker.peekCachedRelease(activity) ?: return
        MainAppUpdatesClickListener(this, rel, MainAppUpdatesClickListener.Action.OPEN_RELEASE).onClick(null, 0)
    }

    private suspend fun checkForUpdates(design: MainDesign, setStatus: (String?) -> Unit) {
        // A null fetch counts as a failed check: the status says so, and the cache is left
        // untouched.
        val release = GitHubReleaseUpdate.fetchLatest() ?: run {
            setStatus(activity.getString(R.string.about_update_check_failed))
            return
        }

        val local = withContext(Dispatchers.IO) {
            // Reads the package info on the IO dispatcher; a missing versionName falls back to
            // "0.0.0".
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: "0.0.0"
        }

        // A result of zero or less is treated as "not newer". For example, a tag equal to the
        // installed version reports "latest".
        val cmp = compareVersions(release.tagName, local)

        // Status text, badge and dialog are all UI work, so they run on the main dispatcher.
        withContext(Dispatchers.Main) {
            if (cmp <= 0) {
                setStatus(activity.getString(R.string.about_update_latest))
                return@withContext
            }
            setStatus(activity.getString(R.string.about_update_available, release.tagName))
            // Caching must happen first, because the badge refresh and the dialog both read the
            // release back from the cache; without a cached release the dialog returns without
            // showing.
            AppUpdateChecker.cacheRelease(activity, release)
            refreshUpdateBadge(design)
            showUpdateAvailableDialog()
        }
    }

    // endregion


    // region version badge

    internal fun refreshUpdateBadge(design: MainDesign) {
        // Shows the badge right away from the cache, then recomputes it after a background check
        // that may change the cache; errors from that check are swallowed so the second refresh
        // still runs.
        val hasCached = AppUpdateChecker.peekCachedRelease(activity) != null
        design.binding.mainHeaderUpdateBadge.visibility = if (hasCached) View.VISIBLE else View.GONE
        activity.launch {
            try {
                AppUpdateChecker.maybeOpportunisticCheck(activity)
            } catch (_: Throwable) {
            }
            val still = AppUpdateChecker.peekCachedRelease(activity) != null
            design.binding.mainHeaderUpdateBadge.visibility = if (still) View.VISIBLE else View.GONE
        }
    }

    // endregion


    // region update available dialog

    internal fun showUpdateAvailableDialog() {
        // Built only from the cached release; with nothing cached, nothing is shown.
        val rel = AppUpdateChecker.peekCachedRelease(activity) ?: return
        val body = rel.body
        val msg = body.ifBlank { activity.getString(R.string.update_dialog_message_fallback) }
        MaterialAlertDialogBuilder(activity.themedContext)
            .setTitle(activity.getString(R.string.update_dialog_title_fmt, rel.tagName))
            .setMessage(msg)
            .setNegativeButton(R.string.update_dialog_button_later, null)
            .also { dialog ->
                if (!rel.apkUrl.isNullOrBlank()) {
                    // An APK URL leads to an in-app download. Otherwise a release page URL opens
                    // in a viewer. With neither, only the "later" button remains.
                    dialog.setPositiveButton(
                        R.string.update_dialog_button_download,
                        MainAppUpdatesClickListener(this, rel, MainAppUpdatesClickListener.Action.DOWNLOAD_APK),
                    )
                } else if (rel.htmlUrl.isNotBlank()) {
                    // A failure to open the page is ignored without feedback.
                    dialog.setPositiveButton(
                        R.string.about_open_release,
                        MainAppUpdatesClickListener(this, rel, MainAppUpdatesClickListener.Action.OPEN_RELEASE),
                    )
                }
            }
            .show()
    }

    // endregion


    // region apk download and install

    fun checkDownloadedApkAndInstall(downloadId: Long) {
        // Returns quietly if the system download service is unavailable.
        val dm = activity.getSystemService(DownloadManager::class.java) ?: return
        val query = DownloadManager.Query().setFilterById(downloadId)
        dm.query(query)?.use { cursor ->
            if (!cursor.moveToFirst()) return
            val statusIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
            val status = cursor.getInt(statusIdx)
            // Statuses other than success and failure, such as running or paused, are ignored, so
            // the pending state is kept.
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> installDownloadedApk(dm, downloadId)
                DownloadManager.STATUS_FAILED -> {
                    clearPendingDownloadState()
                    Toast.makeText(activity, R.string.about_download_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun installDownloadedApk(dm: DownloadManager, downloadId: Long) {
        val localUri = dm.getUriForDownloadedFile(downloadId)
        // On a null URI the failure toast is shown, but the pending state is left as it is.
        if (localUri == null) {
            Toast.makeText(activity, R.string.about_download_failed, Toast.LENGTH_SHORT).show()
            return
        }
        // A second query reads the stored local path for the file check; a null cursor ends the
        // install.
        dm.query(DownloadManager.Query().setFilterById(downloadId))?.use { cursor ->
            if (!cursor.moveToFirst()) return
            val pathIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)
            val path = cursor.getString(pathIdx)
            if (!isTrustedDownloadedApk(activity, path)) {
                clearPendingDownloadState()
                Toast.makeText(activity, R.string.about_download_failed, Toast.LENGTH_SHORT).show()
                return
            }
        } ?: return
        // From API 26 on, an app needs user permission to install packages. Without it, the user
        // is sent to settings and the id is written back to preferences so the install can be
        // retried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !activity.packageManager.canRequestPackageInstalls()
        ) {
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                data = Uri.parse("package:${activity.packageName}")
            }
            activity.startActivity(intent)
            Toast.makeText(activity, R.string.about_enable_unknown_apps, Toast.LENGTH_LONG).show()
            updatePrefs.edit().putLong("pending_download_id", downloadId).apply()
            return
        }
        // The state is cleared before starting the installer, so a failed start does not leave a
        // pending id behind.
        clearPendingDownloadState()
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(localUri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The read grant lets the installer open the content URI from the download
                // service.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(intent)
        } catch (_: Throwable) {
            Toast.makeText(activity, R.string.about_download_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Resets both the in-memory and the persisted copy, so neither path finds a stale download
     * later.
     */
    fun clearPendingDownloadState() {
        pendingApkDownloadId = -1L
        updatePrefs.edit().remove("pending_download_id").apply()
    }

    // endregion

}
