/*
 * MainApplication.onCreate in the main process: the one-time migrations are marked, the three
 * launcher shortcuts stand in order toggle/start/stop, and the update-check alarm is set between
 * half an hour and a day ahead.
 */
package com.github.kr328.clash

import android.app.AlarmManager
import android.os.SystemClock
import androidx.core.content.pm.ShortcutManagerCompat
import com.github.kr328.clash.service.PreferenceProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric creates the manifest's application and runs its onCreate before the test body, so
 * the test only inspects what onCreate left behind.
 */
@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    @Test
    fun onCreateMigratesPublishesShortcutsAndSchedulesTheUpdateCheck() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)

        // The default passed to each read is the opposite of the value expected. A missing key
        // therefore fails as surely as a wrong one: the migration flags must be stored true and
        // allow_bypass stored false.
        val prefs = PreferenceProvider.createSharedPreferencesFromContext(app)
        assertTrue(prefs.getBoolean("migration_allow_bypass_off_v1", false))
        assertTrue(prefs.getBoolean("migration_external_control_default_v1", false))
        assertFalse(prefs.getBoolean("allow_bypass", true))

        // Sorting by rank checks the ranks the app assigned, not the order in which the shortcut
        // list happens to come back.
        val shortcuts = ShortcutManagerCompat.getDynamicShortcuts(app).sortedBy { it.rank }
        assertEquals(listOf("toggle_clash", "start_clash", "stop_clash"), shortcuts.map { it.id })

        // The !! fails the test when no alarm is pending. The alarm's PendingIntent must carry an
        // intent addressed to UpdateCheckReceiver.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertEquals(
            UpdateCheckReceiver::class.java.name,
            shadowOf(alarm.operation).savedIntent.component?.className,
        )
        // The trigger time is measured against elapsedRealtime. For example, an alarm 6 h ahead
        // gives 21,600,000 ms, which lies inside 1,800,000..86,400,000.
        val ahead = alarm.triggerAtTime - SystemClock.elapsedRealtime()
        assertTrue(ahead in AlarmManager.INTERVAL_HALF_HOUR..AlarmManager.INTERVAL_DAY)
    }
}
