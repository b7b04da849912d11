/*
 * Runs the main screen's profile actions: importing a subscription from the clipboard or a typed
 * URL, importing a picked file, updating all profiles and opening the rules hub. URL and file
 * imports follow the same sequence. They create a profile through withProfile to get its UUID,
 * then commit it with a progress display, and a commit failure shows a dialog and ends the import.
 * After that they reload the profile. A profile not marked imported opens the properties screen.
 * Otherwise a post-import task runs, global selection is checked and a toast shows, and both paths
 * end by refreshing the dashboard.
 */
package com.github.kr328.clash

import android.provider.DocumentsContract
import androidx.activity.result.contract.ActivityResultContracts
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.common.constants.Authorities
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.design.util.isTelevision
import com.github.kr328.clash.design.dialog.AppBottomSheetDialog
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.AsyncNameResolver
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID
import kotlin.jvm.internal.Ref

internal class MainProfileActions(internal val activity: MainActivity) {
    internal suspend fun importFromClipboard(design: MainDesign) {
        // The clipboard is read on the main dispatcher, whatever dispatcher the caller runs on.
        val link = withContext(Dispatchers.Main) { clipboardText() }
        // An empty clipboard and text that is not an allowed URL source get different toasts, and
        // neither reaches the import.
        if (link.isEmpty()) {
            design.showToast(R.string.clipboard_empty, ToastDuration.Short)
            return
        }
        if (!isAllowedUrlProfileSource(link)) {
            design.showToast(R.string.clipboard_no_url, ToastDuration.Long)
            return
        }
        importSubscriptionFromUrl(design, link)
    }

    internal suspend fun importSubscriptionFromUrl(design: MainDesign, url: String) {
        // Name resolution starts before the profile exists, so the better name can arrive while
        // the commit runs. preliminaryName is the fallback if it never does.
        val startResult = AsyncNameResolver.start(activity, activity, url)
        val uuid = withProfile { importSubscriptionUuid(startResult, url) }
        try {
            activity.themedContext.commitProfileWithProgress(uuid)
        } catch (e: Exception) {
            // The pending name lookup is cancelled so it stops after a failed commit. The failure
            // dialog runs on Main and receives the new UUID.
            startResult.betterName.cancel(null)
            withContext(Dispatchers.Main) { ImportCommitFailureDialog(this@MainProfileActions, e, uuid).show() }
            return
        }
        // Runs only after a successful commit, and may suspend until betterName completes.
        val name = upgradeProfileNameIfBetter(uuid, startResult)
        val loaded = withProfile { importFromFileProfile(uuid) }
        // A missing or not-yet-imported profile goes to the properties screen instead, with no
        // toast. The dashboard is still refreshed below.
        if (loaded == null || !loaded.imported) {
            launchProperties(uuid)
        } else {
            withProfile { activateImportedProfile(loaded) }

            activity.proxyRuntime.ensureGlobalSelectionSafeWithRetry()
            design.showToast(
                activity.getString(R.string.import_done_named, name),
                ToastDuration.Long
            )
        }
        activity.dashboard.fetch(design)
    }

    suspend fun launchProperties(uuid: UUID) {
        // Suspends until the properties activity returns. Its result is not used.
        activity.startActivityForResult(
            ActivityResultContracts.StartActivityForResult(),
            PropertiesActivity::class.intent.apply { setUUID(uuid) }
        )
    }

    internal fun showHomeImportSheet(design: MainDesign) {
        val ctx = design.context
        val dialog = AppBottomSheetDialog(ctx, true)
        // The layout is inflated without a parent, and the sheet becomes its container through
        // setContentView.
        val root = LayoutInflater.from(ctx).inflate(R.layout.bottom_sheet_home_import, null)
        dialog.setContentView(root)
        // Every option dismisses the sheet before starting its work, and async work runs in the
        // activity's lifecycleScope.
        root.findViewById<View>(R.id.opt_clipboard).setOnClickListener {
            dialog.dismiss()
            activity.lifecycleScope.launch { importFromClipboard(design) }
        }
        root.findViewById<View>(R.id.opt_url).setOnClickListener {
            dialog.dismiss()
            // The import starts only after both the URL dialog and the name dialog are confirmed.
            // It uses the activity's importSubscriptionFromUrl(name, url), not the method in this
            // class.
            MainDialogFactory.showImportUrlDialog(activity) { url ->
                MainDialogFactory.showImportNameDialog(activity, url) { name ->
                    activity.lifecycleScope.launch {
                        activity.importSubscriptionFromUrl(name, url)
                    }
                }
            }
        }
        root.findViewById<View>(R.id.opt_qr).setOnClickListener {
            dialog.dismiss()
            activity.lifecycleScope.launch { activity.importFromQr() }
        }
        root.findViewById<View>(R.id.opt_file).setOnClickListener {
            dialog.dismiss()
            activity.lifecycleScope.launch { importFromFile(design) }
        }
        // The new-profile screen (file, URL, QR, desync-only, other apps' providers).
        root.findViewById<View>(R.id.opt_new_profile).setOnClickListener {
            dialog.dismiss()
            activity.startActivity(NewProfileActivity::class.intent)
        }
        root.findViewById<View>(R.id.opt_companion).setOnClickListener {
            dialog.dismiss()
            activity.lifecycleScope.launch { activity.openCompanionHub() }
        }
        root.findViewById<View>(R.id.opt_desync).setOnClickListener {
            dialog.dismiss()
            // With no bypass packages chosen yet, the app picker opens. Otherwise the desync focus
            // dialog shows the current package list.
            if (activity.bypassVpnPackages.isEmpty()) {
                activity.lifecycleScope.launch {
                    activity.startActivityForResult(
                        AppsPickerContract(R.string.hotspot_bypass_pick_subtitle),
                        Unit
                    )
                }
            } else {
                MainDialogFactory.showAppScopeDesyncFocusDialog(design.context, activity.bypassVpnPackages)
            }
        }
        // On a television, the clipboard and QR rows are hidden and the URL row gets a 16 dp top
        // margin, for example 32 px at density 2.0. The margin is set only when the row's params
        // are MarginLayoutParams.
        if (activity.isTelevision()) {
            root.findViewById<View>(R.id.opt_clipboard).isVisible = false
            root.findViewById<View>(R.id.opt_qr).isVisible = false
            val urlRow = root.findViewById<View>(R.id.opt_url)
            val urlParams = urlRow.layoutParams as? ViewGroup.MarginLayoutParams
            urlParams?.let {
                val dp = urlRow.resources.displayMetrics.density
                it.topMargin = (16 * dp).toInt()
                urlRow.layoutParams = it
            }
        }
        root.findViewById<View>(R.id.opt_companion).isVisible = !activity.isTelevision()
        dialog.show()
    }

    internal suspend fun updateAllProfiles(design: MainDesign) {
        // The task increments this shared counter for each failure. A toast appears only when it
        // ends above zero, and the dashboard refreshes either way.
        val failures = Ref.IntRef()
        withProfile { UpdateAllProfilesTask(failures).run(this) }
        if (failures.element > 0) {
            design.showToast(
                activity.getString(R.string.profiles_update_all_failed, failures.element),
                ToastDuration.Long,
            )
        }
        activity.dashboard.fetch(design)
    }

    private suspend fun upgradeProfileNameIfBetter(
        uuid: UUID,
        fetch: AsyncNameResolver.Pending,
    ): String {
        // Any failure of the await, including cancellation, yields null, and the preliminary name
        // is returned.
        val better = runCatching { fetch.betterName.await() }.getOrNull()
        if (better != null) {
            // If storing the better name fails, the error is dropped and the better name is still
            // returned for the toast.
            runCatching {
                withProfile { RenameImportedProfile(uuid, better).run(this) }
            }.getOrElse {
                return better
            }
            return better
        }
        return fetch.preliminaryName
    }

    private suspend fun importFromFile(design: MainDesign) {
        val source = activity.startActivityForResult(
            ActivityResultContracts.GetContent(),
            "*/*",
        ) ?: return

        // The last extension is stripped and the result trimmed, so "my.config.yaml" becomes
        // "my.config". A missing name, or one such as " .yaml" that trims to blank, falls back to
        // the new_profile string.
        var name = source.fileName?.substringBeforeLast('.')?.trim()
            ?: activity.getString(R.string.new_profile)

        if (name.isBlank()) {
            name = activity.getString(R.string.new_profile)
        }

        val clashDocumentFile = withProfile { importFromFileUuid(name) }
        try {
            // The target document is the profile's UUID string plus "/config.yaml" under the files
            // provider authority. Its contents are copied from the picked source before the
            // commit.
            val targetProfileUri = DocumentsContract.buildDocumentUri(
                Authorities.FILES_PROVIDER,
                clashDocumentFile.toString() + "/config.yaml",
            )
            activity.contentResolver.copyContentTo(source, targetProfileUri)
            activity.themedContext.commitProfileWithProgress(clashDocumentFile)
        } catch (e: Exception) {
            // A failure in either the copy or the commit shows the dialog and returns before the
            // dashboard refresh.
            withContext(Dispatchers.Main) { ImportCommitFailureDialog(this@MainProfileActions, e, clashDocumentFile).show() }
            return
        }

        val loaded = withProfile { importFromFileProfile(clashDocumentFile) }
        if (loaded == null || !loaded.imported) {
            launchProperties(clashDocumentFile)
        } else {
            withProfile { activateImportedProfile(loaded) }

            activity.proxyRuntime.ensureGlobalSelectionSafeWithRetry()
            design.showToast(
                activity.getString(R.string.import_done_named, name),
                ToastDuration.Long
            )
        }
        activity.dashboard.fetch(design)
    }

    internal suspend fun openRulesHub() {
        // The active profile is looked up if it is imported. Without one, the hub opens with no
        // UUID attached.
        val uuid = withProfile { openRulesHubUuid() }
        val intent = if (uuid != null) {
            RulesHubActivity::class.intent.apply { setUUID(uuid) }
        } else {
            RulesHubActivity::class.intent
        }
        activity.startActivity(intent)
    }
}
