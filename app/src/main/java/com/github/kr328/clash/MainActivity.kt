/*
 * Hosts the main dashboard screen and rebuilds it in place whenever a day/night change is
 * signalled. main() loops: each pass reads UI and brand preferences, builds a themed context by
 * layering a seed color, palette, true-black and font-weight overlays, inflates a fresh MainDesign
 * on it, swaps it in, cancels the previous design and runs the dashboard until it returns. A
 * SoftRecreate result repeats the loop and restores the tab that was showing. The lifecycle
 * callbacks share the helper objects held in fields: onCreate prunes duplicate main tasks and
 * registers the APK download receiver, onResume and onNewIntent resume pending installs, and
 * onDestroy unregisters the receiver.
 */
package com.github.kr328.clash

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.common.constants.Components
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.bindIdentitySummary
import com.github.kr328.clash.design.branding.BrandThemeApplier
import com.github.kr328.clash.design.model.HomeBackgroundStyle
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.util.isTelevision
import com.github.kr328.clash.qr.ScanQrCode
import com.github.kr328.clash.service.PreferenceProvider
import com.github.kr328.clash.service.branding.BrandStore
import com.github.kr328.clash.service.store.ServiceStore
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.UUID

class MainActivity : BaseActivity<MainDesign>() {
    /**
     * These helpers are created as field initializers, so they run in the constructor before
     * onCreate and each receives this activity.
     */
    internal val proxyRuntime = MainProxyRuntime(this)
    internal val dashboard = MainDashboard(this)
    internal val profileActions = MainProfileActions(this)
    internal val updates = MainAppUpdates(this)
    val subscriptionMeta = MainSubscriptionMeta(this)
    val bypassPrompt = MainBypassPrompt(this)
    var isToggleStatusInFlight = false
    /**
     * Resolves to the current design's context, which carries the overlays built in main(), and
     * falls back to the activity before any design is set.
     */
    internal val themedContext: Context
        get() = design?.context ?: this

    /**
     * main() compares runDashboard's result against SoftRecreate; equality rebuilds the design,
     * and any other result ends the loop.
     */
    internal enum class DashboardExit { SoftRecreate }

    /**
     * A null result from the scanner does nothing.
     */
    val scanLauncher = registerForActivityResult(ScanQrCode(this)) { uri ->
        if (uri != null)
            launch {
                val u = uri.toUri()
                val url = when (u.scheme?.lowercase()) {
                    "clash", "clashmeta" -> {
                        u.getQueryParameter("url")
                            ?: u.getQueryParameter("config")
                            ?: u.getQueryParameter("subscription")
                            ?: u.getQueryParameter("link")
                    }
                    else -> uri
                }
                // A clash link with none of those parameters yields null and is dropped without
                // feedback.
                if (url != null)
                    startHttpMode(url)
            }
    }

    // Day/night changes request a soft recreate of the dashboard.
    val softRecreateRequests = Channel<Unit>(Channel.CONFLATED)

    override suspend fun main() {
        // Holds the tab that was showing across a soft recreate; it is null on the first pass, so
        // the design starts on its default tab.
        var resumeTab: MainDesign.MainTab? = null

        // Rebuild the design in place on every soft recreate.
        while (true) {
            // Preferences are re-read on every pass, so a recreate picks up changed theme
            // settings.
            val uiStore = UiStore(this)
            val isNightMode = (resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES
            // Sloth mode forces its own light or dark palette and disables the custom accent,
            // dynamic colors, true black and the font weight overlay below.
            val isSlothMode = uiStore.homeBackgroundStyle == HomeBackgroundStyle.Sloth

            // Apply the brand accent seed, then the app overlays, to an
            // activity-based context.
            val sp = PreferenceProvider.createSharedPreferencesFromContext(this)
            // The brand accent comes from the active profile's stored manifest. It is kept only
            // when the manifest has a brand identity and the accent matches HEX_COLOR; otherwise
            // brandAccent is empty and no brand seed is used.
            val sid = ServiceStore(this).activeProfile
            val brandAccent = if (sid != null) {
                val json = sp.getString(BrandStore.manifestKey(sid), null)
                val mf = BrandManifest.fromJson(json)
                if (mf.hasBrandIdentity()) {
                    mf.accentColor.orEmpty().takeIf { BrandThemeApplier.HEX_COLOR.matches(it) }.orEmpty()
                } else ""
            } else ""

            val seedColor = if (brandAccent.isNotEmpty()) {
                // A parse failure becomes null instead of an exception, so the brand accent is
                // ignored rather than breaking the rebuild.
                runCatching { android.graphics.Color.parseColor(brandAccent) }.getOrNull()
            } else null
            val customAccentSeed = if (isSlothMode) null else uiStore.customAccent
            // The brand accent takes precedence over the user's custom accent. With both set, the
            // brand color seeds the theme. With neither, finalSeedColor is null and the unseeded
            // branch below runs.
            val finalSeedColor = seedColor ?: customAccentSeed

            // Sloth mode uses its own overlay. Without a custom accent, the chosen theme palette
            // is used, even alongside a brand seed. With a custom accent, no palette is applied
            // and the seed alone supplies colors.
            val paletteOverlayRes = if (isSlothMode) {
                if (isNightMode) R.style.ThemeOverlay_ClashFest_Sloth_Dark
                else R.style.ThemeOverlay_ClashFest_Sloth_Light
            } else if (customAccentSeed == null) {
                BrandThemeApplier.paletteOverlay(uiStore.themePalette, isNightMode)
            } else {
                null
            }

            val themedContext: android.content.Context = if (finalSeedColor != null) {
                val isTrueBlack = uiStore.trueBlack
                val options = com.google.android.material.color.DynamicColorsOptions.Builder()
                    .setContentBasedSource(finalSeedColor)
                    .build()

                // wrapContextIfAvailable returns the original context when dynamic colors cannot
                // be applied, which the identity check below detects.
                val dynamicContext = com.google.android.material.color.DynamicColors.wrapContextIfAvailable(this, options)

                if (dynamicContext === this) {
                    // This is the fallback when seeding is unavailable. The palette overlay, or
                    // the neutral surfaces style if there is none, goes on a plain wrapper.
                    // Neutral surfaces are then layered over any palette, and true black comes
                    // last in night mode so its surfaces win.
                    val fallback = android.view.ContextThemeWrapper(this, paletteOverlayRes ?: R.style.ThemeOverlay_App_BrandNeutralSurfaces)
                    if (paletteOverlayRes != null) fallback.theme.applyStyle(R.style.ThemeOverlay_App_BrandNeutralSurfaces, true)
                    if (isNightMode && isTrueBlack) {
                        fallback.theme.applyStyle(R.style.ThemeOverlay_ClashFest_TrueBlack, true)
                    }
                    fallback
                } else {
                    val activityConfiguration = resources.configuration
                    // The seeded wrapper can carry its own Resources whose configuration differs
                    // from the activity's, for example after a night mode switch. Copying the
                    // activity configuration makes night-qualified resources resolve the same way
                    // in both.
                    if (dynamicContext.resources !== resources &&
                        dynamicContext.resources.configuration != activityConfiguration
                    ) {
                        @Suppress("DEPRECATION")
                        dynamicContext.resources.updateConfiguration(
                            activityConfiguration,
                            resources.displayMetrics,
                        )
                        com.github.kr328.clash.common.log.Log.d(
                            "BrandThemeApplier: re-stamped activity configuration onto seeded wrapper (night=$isNightMode)"
                        )
                    }

                    // The activity's manifest theme is applied without forcing, so attributes the
                    // seeded overlay already set are kept. If the lookup fails it yields 0, and
                    // this step is skipped.
                    val activityThemeResource = runCatching {
                        packageManager.getActivityInfo(componentName, 0).themeResource
                    }.getOrDefault(0)
                    if (activityThemeResource != 0) {
                        dynamicContext.theme.applyStyle(activityThemeResource, false)
                    }
                    // The palette and PersonalizedColors are forced over the base theme. Neutral
                    // surfaces and true black are applied after them, so their surface colors take
                    // precedence.
                    if (paletteOverlayRes != null) {
                        dynamicContext.theme.applyStyle(paletteOverlayRes, true)
                        dynamicContext.theme.applyStyle(R.style.ThemeOverlay_Material3_PersonalizedColors, true)
                    }
                    dynamicContext.theme.applyStyle(R.style.ThemeOverlay_App_BrandNeutralSurfaces, true)
                    if (isNightMode && isTrueBlack) {
                        dynamicContext.theme.applyStyle(R.style.ThemeOverlay_ClashFest_TrueBlack, true)
                    }
                    dynamicContext
                }
            } else {
                // Without a seed, the palette overlay goes on a plain wrapper. Default system
                // dynamic colors are then wrapped on top when enabled, but never in Sloth mode.
                val paletteThemed = if (paletteOverlayRes != null) {
                    android.view.ContextThemeWrapper(this, paletteOverlayRes)
                } else {
                    this
                }

                val dyn = if (!isSlothMode && uiStore.dynamicColors) {
                    val options = com.google.android.material.color.DynamicColorsOptions.Builder().build()
                    com.google.android.material.color.DynamicColors.wrapContextIfAvailable(paletteThemed, options)
                } else {
                    paletteThemed
                }
                if (!isSlothMode && isNightMode && uiStore.trueBlack) {
                    // If nothing has wrapped the activity yet, a new wrapper is created, so the
                    // activity's own theme is not mutated by the true-black style.
                    if (dyn === this) {
                        android.view.ContextThemeWrapper(
                            this,
                            R.style.ThemeOverlay_ClashFest_TrueBlack,
                        )
                    } else {
                        dyn.theme.applyStyle(
                            R.style.ThemeOverlay_ClashFest_TrueBlack,
                            true,
                        )
                        dyn
                    }
                } else dyn
            }

            // The font weight overlay is layered last on whatever context was built. The same rule
            // holds: when the context is still the activity, a new wrapper is created instead of
            // styling the activity itself.
            val weightOverlayRes = if (isSlothMode) null else BrandThemeApplier.fontWeightOverlay(uiStore.themeFontWeight)
            val finalContext = if (weightOverlayRes != null) {
                if (themedContext === this) {
                    android.view.ContextThemeWrapper(
                        this,
                        weightOverlayRes,
                    )
                } else {
                    themedContext.theme.applyStyle(
                        weightOverlayRes,
                        true
                    )
                    themedContext
                }
            } else {
                themedContext
            }

            // Records the brand accent that actually seeded the theme. The key is removed when the
            // accent was absent or failed to parse.
            val seededAccent = if (seedColor != null) brandAccent else ""
            sp.edit()
                .apply {
                    if (seededAccent.isBlank()) remove("brand_last_applied_accent")
                    else putString("brand_last_applied_accent", seededAccent)
                }
                .apply()
            if (seedColor != null) {
                com.github.kr328.clash.common.log.Log.d(
                    "BrandThemeApplier: themed wrapper carries brand accent=$brandAccent"
                )
            }

            val newDesign = MainDesign(finalContext)
            newDesign.bindIdentitySummary { startActivity(SubscriptionIdentityActivity::class.intent) }

            // Direct is shown as Rule. Any other preference value leaves the design's default
            // mode.
            when (uiStore.tunnelModePreference) {
                "Global" -> newDesign.setMode(com.github.kr328.clash.core.model.TunnelState.Mode.Global)
                "Rule", "Direct" -> newDesign.setMode(com.github.kr328.clash.core.model.TunnelState.Mode.Rule)
            }

            if (resumeTab != null) {
                newDesign.selectTab(resumeTab)
            }

            // The old design stays in place until the new one is set and the window appearance
            // applied. Only then is it cancelled, so the screen is not left without content during
            // the swap.
            val oldDesign = design
            setContentDesign(newDesign)
            val design = newDesign
            val cx = finalContext
            applyWindowAppearance(cx)

            // Clearing the launch intent's action consumes the request, so a later soft recreate
            // does not open the node picker again.
            if (intent?.action == Intents.ACTION_OPEN_NODE_PICKER) {
                this.intent?.action = null
                launch { openNodePickerFromIntent() }
            }

            oldDesign?.cancel()
            com.github.kr328.clash.common.log.Log.d("soft-recreate: dashboard inflated on live activity@${Integer.toHexString(System.identityHashCode(this))}")
            // coroutineScope waits for runDashboard and every child it launches. Its result
            // decides between rebuilding and returning from main().
            if (
                coroutineScope {
                    runDashboard(design)
                } == DashboardExit.SoftRecreate
            ) {
                resumeTab = design.currentTab
                continue
            }

            return
        }
    }

    /**
     * Each profile load advances the runtime's epoch, and it is incremented before the base
     * handler runs.
     */
    override fun onProfileLoaded() {
        proxyRuntime.profileLoadEpoch.incrementAndGet()
        super.onProfileLoaded()
    }

    /**
     * trySend on a conflated channel does not suspend, and several changes arriving before the
     * loop reads them collapse into a single request.
     */
    override fun onDayNightChanged() {
        softRecreateRequests.trySend(Unit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Remove other tasks rooted at the main activity, keeping the current one.
        getSystemService(ActivityManager::class.java)?.let { am ->
            val mainClasses = setOf(
                Components.MAIN_ACTIVITY.className,
                Components.MAIN_ACTIVITY_ALIAS.className,
            )
            val currentTaskId = taskId
            // appTasks and each task's info can throw. Failures are swallowed per task, so one bad
            // entry does not stop the others from being checked.
            runCatching { am.appTasks }.getOrDefault(null)?.forEach { task ->
                runCatching {
                    val info = task.taskInfo
                    // TaskInfo.taskId is read from Q onward, and older releases fall back to
                    // persistentId.
                    val taskIdValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        info.taskId
                    } else {
                        @Suppress("DEPRECATION") info.persistentId
                    }
                    // A task rooted at either the main activity or its alias counts as a
                    // duplicate, unless it is the current task.
                    if (taskIdValue != currentTaskId &&
                        info.baseIntent.component?.className in mainClasses
                    ) {
                        task.finishAndRemoveTask()
                        Log.d("Removed stale main task $taskIdValue")
                    }
                }
            }
        }
        // On a television, Back sends the task to the background instead of finishing the
        // activity.
        if (isTelevision()) {
            onBackPressedDispatcher.addCallback(this) {
                moveTaskToBack(true)
            }
        }

        // From Android 13, notification permission is granted at runtime. It is requested on each
        // create while it is missing, and the answer is not acted on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionRequest = registerForActivityResult(RequestPermission()) {
                // Result is ignored.
            }
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // Register the APK download completion receiver and reset the update
        // state once the app has been updated.
        if (!updates.downloadReceiverRegistered) {
            val apkDownloadReceiver = updates.apkDownloadReceiver
            // From Android 13 an export flag is required. The receiver is exported because
            // DOWNLOAD_COMPLETE is broadcast by the system download manager, outside this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(
                    apkDownloadReceiver,
                    IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"),
                    Context.RECEIVER_EXPORTED,
                )
            } else {
                registerReceiver(apkDownloadReceiver, IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"))
            }
            // The flag prevents double registration and tells onDestroy whether to unregister.
            updates.downloadReceiverRegistered = true
        }
        try {
            // A null versionName falls back to 0.0.0. Any failure in the lookup or the reset is
            // ignored, so startup continues.
            val runningVersionName = packageManager.getPackageInfo(packageName, 0).versionName ?: "0.0.0"
            com.github.kr328.clash.util.AppUpdateChecker.resetIfUpdated(this, runningVersionName)
        } catch (e: Throwable) {
        }
    }

    override fun onResume() {
        super.onResume()
        events.trySend(Event.ActivityStart)
        // Install a pending APK download if there is one.
        val pendingId = updates.updatePrefs.getLong("pending_download_id", -1L)
        // The stored default of -1 means no pending download; only a positive id is resumed.
        if (pendingId > 0) {
            updates.pendingApkDownloadId = pendingId
            updates.checkDownloadedApkAndInstall(pendingId)
        }
    }

    override fun onDestroy() {
        if (updates.downloadReceiverRegistered) {
            // unregisterReceiver throws when the receiver is not registered, so it is wrapped to
            // let destroy proceed.
            runCatching { unregisterReceiver(updates.apkDownloadReceiver) }
            updates.downloadReceiverRegistered = false
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls, including the node picker check in main(), see
        // this intent.
        setIntent(intent)
        // Re-check a pending APK download when asked to sync it.
        if (intent.action == "com.github.kr328.clash.action.SYNC_PENDING_UPDATE_DOWNLOAD") {
            val id = updates.updatePrefs.getLong("pending_download_id", -1L)
            if (id > 0) {
                updates.pendingApkDownloadId = id
                updates.checkDownloadedApkAndInstall(id)
            }
        }
        // The action is cleared before launching the picker, so main()'s next pass does not open
        // it a second time.
        if (intent.action == Intents.ACTION_OPEN_NODE_PICKER) {
            getIntent()?.action = null
            launch { openNodePickerFromIntent() }
        }
    }

    override fun onProfileUpdateCompleted(uuid: UUID?) {
        super.onProfileUpdateCompleted(uuid)
        // A null uuid still reaches the base handler but starts no async work here.
        if (uuid == null) return
        launch { onProfileUpdateCompletedAsync(uuid) }
    }

    override fun onProfileUpdateFailed(uuid: UUID?, reason: String?) {
        super.onProfileUpdateFailed(uuid, reason)
        // As with completion, a null uuid skips the async failure handling, and reason may be null
        // when passed on.
        if (uuid == null) return

        launch { onProfileUpdateFailedAsync(reason, uuid) }
    }

    override fun getThemeOverlaysOnActivityTheme(): Boolean = false
}
