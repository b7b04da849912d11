/*
 * Lets the user pick which installed apps the proxy service applies to, and whether it covers only
 * the selected apps or everything except them. The stored package set and mode are read from
 * ServiceStore into local state. The mutable `selected` set is shared with AccessControlDesign,
 * and a select loop updates it in response to design requests. The block handed to `defer` writes
 * the result back and restarts the running service when something changed. Bypass presets can be
 * offered once on an empty selection, or picked from a bottom sheet, and either way they add their
 * installed packages and switch to DenySelected.
 */
package com.github.kr328.clash

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.Toast
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.design.AccessControlDesign
import com.github.kr328.clash.design.model.AppInfo
import com.github.kr328.clash.design.util.toAppInfo
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.model.AccessControlMode
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.BypassPreset
import com.github.kr328.clash.util.BypassPresets
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.design.dialog.AppBottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.selects.select

class AccessControlActivity : BaseActivity<AccessControlDesign>() {
    override suspend fun main() {
        val store = ServiceStore(this)
        // This one mutable set is handed to the design and changed in place by every request
        // handler. The deferred block reads it to decide what to save.
        val selected = withContext(Dispatchers.IO) { store.accessControlPackages.toMutableSet() }
        // This is an immutable snapshot, because `selected` itself is mutated later. The save
        // logic compares against this snapshot to detect user edits.
        val initialPackages = selected.toSet()
        var currentMode = withContext(Dispatchers.IO) { store.accessControlMode }
        val initialMode = currentMode

        defer {
            withContext(Dispatchers.IO) {
                val selectedPackages = selected.toSet()
                // Only write back what the user actually changed, and check the
                // stored values again at commit time so that concurrent writes
                // made elsewhere are not overwritten.
                if (selectedPackages != initialPackages || currentMode != initialMode) {
                    val latestPackages = store.accessControlPackages
                    val latestMode = store.accessControlMode
                    // If the store no longer holds the values read at start, something else wrote
                    // them meanwhile, so nothing is saved. For example, start {a}, user adds b,
                    // store now {c}: the save is skipped.
                    if (latestPackages != initialPackages || latestMode != initialMode) {
                        // Changed concurrently elsewhere. Skip to avoid overwriting.
                        Log.w("Skip access-control save due to external concurrent update")
                        return@withContext
                    }
                    // Here latest already equals initial, so these flags repeat the outer test
                    // split into packages and mode.
                    val packagesChanged = selectedPackages != latestPackages
                    val modeChanged = currentMode != latestMode
                    store.accessControlPackages = selected
                    store.accessControlMode = currentMode
                    if (packagesChanged || modeChanged) {
                        // Recording that a choice was made stops maybePromptBypassPreset from
                        // offering a preset on later visits.
                        store.bypassPresetSeeded = true
                    }
                    // The running service is restarted so the new list takes effect. The loop
                    // polls every 200 ms until the service reports stopped, with no timeout, and
                    // only then starts it again.
                    if (Remote.broadcasts.clashRunning && (packagesChanged || modeChanged)) {
                        stopClashService()
                        while (Remote.broadcasts.clashRunning) {
                            delay(200)
                        }
                        startClashService()
                    }
                }
            }
        }

        // The design receives the same `selected` instance, so clearing or refilling it here is
        // visible to the design once `rebindAll` or `patchApps` runs.
        val design = AccessControlDesign(this, uiStore, selected).also {
            setContentDesign(it)
        }

        // Adds the preset's packages to the selection and switches to deny mode
        suspend fun applyPreset(preset: BypassPreset) {
            val added = withContext(Dispatchers.IO) {
                BypassPresets.addInstalled(this@AccessControlActivity, preset, selected)
            }

            // Updating `currentMode` as well as the design is what makes the deferred block
            // persist the switch to DenySelected.
            currentMode = AccessControlMode.DenySelected
            design.setMode(AccessControlMode.DenySelected)
            // A reload re-sorts the list, so newly added preset packages move to the top.
            design.patchApps(loadApps(selected))

            Toast.makeText(
                this@AccessControlActivity,
                getString(R.string.bypass_preset_seeded, added),
                Toast.LENGTH_SHORT,
            ).show()
        }

        design.setMode(currentMode)
        design.requests.send(AccessControlDesign.Request.ReloadApps)
        // The prompt only appears when no preset was seeded and the stored selection is empty.
        maybePromptBypassPreset(store) { applyPreset(it) }

        while (isActive) {
            select<Unit> {
                // Activity events are received and ignored here, so only design requests drive
                // changes.
                events.onReceive { }
                design.requests.onReceive {
                    when (it) {
                        AccessControlDesign.Request.SelectAll -> {
                            // Only packages currently listed by the adapter get selected. The
                            // mapping runs off the main thread.
                            val newSelection =
                                withContext(Dispatchers.Default) { design.adapter.apps.map { app -> app.packageName } }

                            selected.clear()
                            selected.addAll(newSelection)

                            design.rebindAll()
                        }
                        AccessControlDesign.Request.SelectNone -> {
                            selected.clear()

                            design.rebindAll()
                        }
                        AccessControlDesign.Request.SelectInvert -> {
                            val newSelection =
                                withContext(Dispatchers.Default) {
                                    // Set difference against the listed apps. For example, listed
                                    // {a,b,c} with selected {a} gives {b,c}. Selected packages
                                    // that are not listed are dropped.
                                    design.adapter.apps.map { app -> app.packageName }.toSet() - selected
                                }

                            selected.clear()
                            selected.addAll(newSelection)

                            design.rebindAll()
                        }
                        AccessControlDesign.Request.SelectImport -> {
                            // Import reads the first clip item and takes one package name per
                            // line. It keeps only names that appear in the adapter list. A clip
                            // that names no listed app leaves the selection unchanged and says so.
                            val straightOut = getSystemService(ClipboardManager::class.java)?.primaryClip
                            val packages = straightOut?.takeIf { it.itemCount > 0 }
                                ?.getItemAt(0)?.text?.split("\n")?.toSet().orEmpty()
                            val imported = design.adapter.apps.map { app -> app.packageName }.toMutableSet().apply {
                                retainAll(packages)
                            }

                            if (imported.isNotEmpty()) {
                                selected.clear()
                                selected.addAll(imported)
                            } else {
                                Toast.makeText(this@AccessControlActivity, R.string.import_no_packages, Toast.LENGTH_SHORT).show()
                            }

                            design.rebindAll()
                        }
                        AccessControlDesign.Request.SelectExport -> {
                            // Export writes the same newline-separated format that import reads
                            // back.
                            val clip = ClipData.newPlainText(
                                "packages",
                                selected.joinToString("\n"),
                            )

                            getSystemService(ClipboardManager::class.java)?.setPrimaryClip(clip)
                        }
                        AccessControlDesign.Request.ReloadApps -> {
                            design.patchApps(loadApps(selected))
                        }
                        AccessControlDesign.Request.ChangeMode -> {
                            // A null pending mode means the user made no mode choice, so nothing
                            // is reloaded.
                            val pendingMode = design.pendingMode

                            if (pendingMode != null) {
                                currentMode = pendingMode
                                design.setMode(pendingMode)
                                design.patchApps(loadApps(selected))
                            }
                        }
                        AccessControlDesign.Request.OpenPresetPicker -> {
                            showPresetPicker(design) { preset -> applyPreset(preset) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the app list in the background from the UI settings. Selected apps always come first.
     * `reverse` flips only the user's chosen secondary order, never the selected-first grouping.
     */
    suspend fun loadApps(selected: Set<String>): List<AppInfo> =
        withContext(Dispatchers.IO) {
            val reverse = uiStore.accessControlReverse
            val sort = uiStore.accessControlSort
            val systemApp = uiStore.accessControlSystemApp

            // `compareByDescending` on a Boolean puts true first, so selected packages sort ahead
            // of the rest.
            val base = compareByDescending<AppInfo> { it.packageName in selected }
            val comparator = if (reverse) base.thenDescending(sort) else base.then(sort)

            val pm = packageManager
            val packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)

            // Packages that can be started from a phone or TV launcher
            val launcherPackages = HashSet<String>()
            // Both phone and TV launcher categories are queried. A query that throws adds nothing,
            // so it cannot abort the load.
            for (category in listOf(Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER)) {
                launcherPackages.addAll(
                    runCatching {
                        pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(category), 0)
                            .map { it.activityInfo.packageName }
                    }.getOrDefault(emptyList()),
                )
            }

            // This app itself and any package not requesting INTERNET are excluded. A system app
            // is shown only when the system-app setting is on or it has a launcher entry.
            packages.asSequence()
                .filter { it.packageName != packageName }
                .filter { it.requestedPermissions?.contains(Manifest.permission.INTERNET) == true }
                .filter { it.applicationInfo != null }
                .filter {
                    systemApp ||
                        ((it.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM) == 0 ||
                        it.packageName in launcherPackages
                }
                .map { it.toAppInfo(pm) }
                .sortedWith(comparator)
                .toList()
        }

    /**
     * Offers a one-tap bypass preset when no preset was seeded yet and the
     * selection is still empty.
     */
    suspend fun maybePromptBypassPreset(store: ServiceStore, onApply: suspend (BypassPreset) -> Unit) {
        // A null result means there is nothing to offer, and the function returns without showing
        // a dialog.
        val candidate = withContext(Dispatchers.IO) {
            if (store.bypassPresetSeeded) return@withContext null
            if (store.accessControlPackages.isNotEmpty()) return@withContext null
            BypassPresets.bestInstalled(packageManager, this@AccessControlActivity)
        } ?: return

        // `bestInstalled` yields the preset plus its installed packages. Only their count is shown
        // in the message.
        val (preset, presentPackages) = candidate
        val presentList = presentPackages
        val presetName = BypassPresets.displayTitle(this@AccessControlActivity, preset)

        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.bypass_prompt_title, presetName))
            .setMessage(getString(R.string.bypass_prompt_message, presentList.size, presetName))
            .setPositiveButton(R.string.bypass_prompt_apply) { _, _ -> launch { onApply(preset) } }
            .setNegativeButton(R.string.bypass_preset_later, null)
            .show()
    }

    private suspend fun showPresetPicker(
        design: AccessControlDesign,
        onPick: suspend (BypassPreset) -> Unit,
    ) {
        val candidates = withContext(Dispatchers.IO) {
            BypassPresets.presets(this@AccessControlActivity)
        }

        // With no presets at all, no sheet is shown.
        if (candidates.isEmpty()) return

        val ctx = design.context
        val sheetDialog = AppBottomSheetDialog(ctx, true)
        val sheetView = LayoutInflater.from(ctx).inflate(R.layout.bottom_sheet_bypass_preset, null)
        sheetDialog.setContentView(sheetView)

        val listContainer = sheetView.findViewById<LinearLayout>(R.id.preset_list)

        // Each preset becomes one button labelled with its name and the count paired with it. A
        // click dismisses the sheet, then applies the preset in a new coroutine.
        for ((preset, count) in candidates) {
            val displayName = BypassPresets.displayTitle(this, preset)
            val btn = LayoutInflater.from(ctx)
                .inflate(R.layout.item_bypass_preset_button, listContainer, false) as MaterialButton
            btn.text = getString(R.string.bypass_preset_option, displayName, count)
            btn.setOnClickListener {
                sheetDialog.dismiss()
                launch { onPick(preset) }
            }
            listContainer.addView(btn)
        }

        sheetDialog.show()
    }
}
