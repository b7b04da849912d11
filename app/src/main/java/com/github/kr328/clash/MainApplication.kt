/*
 * Sets up every process of the app at startup, and does the heavier work only in the process whose
 * name equals the package name. That process applies the stored language and night mode, runs
 * one-time preference migrations, starts the remote service connection, publishes three launcher
 * shortcuts and schedules a daily update-check alarm. Any other process only broadcasts that the
 * service was recreated. Subscription request headers are configured in every process, and their
 * feature provider reads the remote service lazily.
 */
package com.github.kr328.clash

import android.app.ActivityThread
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.os.LocaleListCompat
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.common.util.SubscriptionRequestHeaders
import com.github.kr328.clash.design.model.DarkMode
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.PreferenceProvider
import com.github.kr328.clash.service.util.ensureBundledGeoAssets
import com.github.kr328.clash.service.util.sendBroadcastSelf
import com.github.kr328.clash.util.ApplicationObserver
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        // Runs before onCreate, so the Global.application read later in onCreate already refers to
        // this instance.
        Global.application_ = this
    }

    override fun onCreate() {
        super.onCreate()

        // On API 28+ the platform gives the name directly; older releases go through the hidden
        // ActivityThread call, and if that throws, the package name is used, so this process is
        // then treated as the main one.
        val process = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getProcessName()
        } else {
            try {
                ActivityThread.currentProcessName()
            } catch (e: Throwable) {
                Log.w("Resolve process name: $e")

                packageName
            }
        }

        ensureBundledGeoAssets()

        SubscriptionRequestHeaders.coreTag = "v1.19.34"
        // The lambda is evaluated on each use, so it yields null until Remote.service has been
        // set, for example before Remote.launch below has connected.
        SubscriptionRequestHeaders.coreFeaturesProvider = { Remote.service?.subscriptionCoreFingerprint() }

        Log.d("Process $process started")

        // The main process runs the UI, migration and scheduling setup; any named secondary
        // process takes the else branch.
        if (process == packageName) {
            // A failed read falls back to an empty tag, which maps to the empty locale list so the
            // app follows the system language.
            val appLocales = runCatching {
                UiStore(this@MainApplication).appLanguage.tag
            }.getOrDefault("")

            AppCompatDelegate.setApplicationLocales(
                if (appLocales.isEmpty())
                    LocaleListCompat.getEmptyLocaleList()
                else
                    LocaleListCompat.forLanguageTags(appLocales)
            )
            // If the stored mode cannot be read, the default night mode is left unchanged.
            runCatching { UiStore(this).darkMode }.getOrNull()?.let { mode ->
                AppCompatDelegate.setDefaultNightMode(
                    when (mode) {
                        DarkMode.Auto -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                        DarkMode.ForceLight -> AppCompatDelegate.MODE_NIGHT_NO
                        DarkMode.ForceDark -> AppCompatDelegate.MODE_NIGHT_YES
                    }
                )
            }
            val prefs = PreferenceProvider.createSharedPreferencesFromContext(this)
            // Runs once: it turns allow_bypass off and sets the marker in the same edit, so later
            // starts skip this block.
            if (!prefs.getBoolean("migration_allow_bypass_off_v1", false)) {
                prefs
                    .edit()
                    .putBoolean("allow_bypass", false)
                    .putBoolean("migration_allow_bypass_off_v1", true)
                    .apply()
            }
            // Only records the marker; no other preference is changed here.
            if (!prefs.getBoolean("migration_external_control_default_v1", false)) {
                prefs.edit().putBoolean("migration_external_control_default_v1", true).apply()
            }

            Global.application.registerActivityLifecycleCallbacks(ApplicationObserver.activityObserver)
            ApplicationObserver.visibleChanged = { Log.d("Application visible $it") }

            // Runs on the IO dispatcher so the connection work stays off the main thread during
            // onCreate.
            Global.launch(Dispatchers.IO) {
                Remote.launch()
            }

            // Dynamic launcher shortcuts to toggle, start and stop Clash.
            val shortcutIcon = IconCompat.createWithResource(this, R.mipmap.ic_launcher)
            // Each shortcut targets ExternalControlActivity by explicit class name with a
            // different action. The flags open it in a new task, keep it out of recents and skip
            // the transition. Rank 0 to 2 fixes the order toggle, start, stop.
            val toggle = ShortcutInfoCompat.Builder(this, "toggle_clash")
                .setShortLabel(getString(R.string.shortcut_toggle_short))
                .setLongLabel(getString(R.string.shortcut_toggle_long))
                .setIcon(shortcutIcon)
                .setIntents(
                    arrayOf(
                        Intent(Intents.ACTION_TOGGLE_CLASH)
                            .setClassName(this, ExternalControlActivity::class.java.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    )
                )
                .setRank(0)
                .build()
            val start = ShortcutInfoCompat.Builder(this, "start_clash")
                .setShortLabel(getString(R.string.shortcut_start_short))
                .setLongLabel(getString(R.string.shortcut_start_long))
                .setIcon(shortcutIcon)
                .setIntents(
                    arrayOf(
                        Intent(Intents.ACTION_START_CLASH)
                            .setClassName(this, ExternalControlActivity::class.java.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    )
                )
                .setRank(1)
                .build()
            val stop = ShortcutInfoCompat.Builder(this, "stop_clash")
                .setShortLabel(getString(R.string.shortcut_stop_short))
                .setLongLabel(getString(R.string.shortcut_stop_long))
                .setIcon(shortcutIcon)
                .setIntents(
                    arrayOf(
                        Intent(Intents.ACTION_STOP_CLASH)
                            .setClassName(this, ExternalControlActivity::class.java.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    )
                )
                .setRank(2)
                .build()
            // Fail-soft rather than crash onCreate when dynamic shortcuts are rejected.
            runCatching { ShortcutManagerCompat.setDynamicShortcuts(this, listOf(toggle, start, stop)) }
                .onFailure { Log.w("setupShortcuts: skipped dynamic shortcuts (no launcher activity?)", it) }

            // Schedule a roughly daily update check; the first run falls between half an hour
            // and a day from now, depending on the previously stored check times.
            val context = applicationContext
            // A null manager skips scheduling entirely; nothing is stored in that case.
            val alarmManager = context.getSystemService(AlarmManager::class.java)
            if (alarmManager != null) {
                // The fixed request code together with FLAG_UPDATE_CURRENT reuses one pending
                // intent, so each start replaces the previous alarm rather than adding another.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    1101,
                    Intent(context, UpdateCheckReceiver::class.java),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                val updatePrefs = context.getSharedPreferences("app_update", Context.MODE_PRIVATE)
                val now = System.currentTimeMillis()
                val lastCheckAt = updatePrefs.getLong("last_check_at", 0L)
                val nextPeriodicCheckAt = updatePrefs.getLong("next_periodic_check_at", 0L)
                // Example with now = T and no stored next time: a lastCheckAt of T minus 2h gives
                // T+22h; T minus 23.75h gives T+0.25h, raised to T+0.5h. A stored future time is
                // capped at T+24h, and a stored past time becomes T+24h.
                val nextCheckAt = when {
                    nextPeriodicCheckAt > now ->
                        nextPeriodicCheckAt.coerceAtMost(now + AlarmManager.INTERVAL_DAY)
                    nextPeriodicCheckAt > 0L ->
                        now + AlarmManager.INTERVAL_DAY
                    lastCheckAt > 0L ->
                        (lastCheckAt + AlarmManager.INTERVAL_DAY).coerceIn(
                            now + AlarmManager.INTERVAL_HALF_HOUR,
                            now + AlarmManager.INTERVAL_DAY
                        )
                    else ->
                        now + AlarmManager.INTERVAL_HALF_HOUR
                }
                // Saving the chosen time lets the next start reuse it through the first branch
                // instead of recomputing from lastCheckAt.
                updatePrefs.edit().putLong("next_periodic_check_at", nextCheckAt).apply()
                // The wall-clock delay is added to time since boot because ELAPSED_REALTIME counts
                // from boot. This non-wakeup type fires only once the device is awake.
                alarmManager.setInexactRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    nextCheckAt - now + SystemClock.elapsedRealtime(),
                    AlarmManager.INTERVAL_DAY,
                    pendingIntent
                )
            }
        } else {
            // Secondary processes skip all setup above and announce the recreation through a
            // broadcast sent to the app itself.
            sendBroadcastSelf(Intent(Intents.ACTION_SERVICE_RECREATED))
        }
    }
}
