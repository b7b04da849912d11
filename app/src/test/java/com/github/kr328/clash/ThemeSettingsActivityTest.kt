/*
 * The theme settings: choosing the dark theme and a palette rebuilds the main screen in them.
 */
package com.github.kr328.clash

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.design.util.resolveThemedColor
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.util.ApplicationObserver
import com.google.android.material.button.MaterialButton
import com.nemu.clashfest.clash.alpha.R
import java.lang.ref.WeakReference
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThemeSettingsActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Runs after each test, even a failed one.
        Clash.reset()
        // Puts the night mode back without rebuilding this test's activities after it ended.
        delegates().clear()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /** AppCompat's live delegates; it keeps those of earlier tests' activities too. */
    @Suppress("UNCHECKED_CAST")
    private fun delegates() = AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates")
        .apply { isAccessible = true }.get(null) as MutableCollection<WeakReference<AppCompatDelegate>>

    /**
     * Each of at most 1000 rounds advances the main looper's clock by 10 ms, so delayed posts also
     * run, then checks and sleeps. Unlike a silent wait, a timeout throws and names the condition.
     */
    private fun await(what: String, condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    /**
     * Collects every MaterialButton in the tree depth-first in child order; the palette buttons
     * are found this way by their label.
     */
    private fun buttons(view: View): List<MaterialButton> = when (view) {
        is MaterialButton -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun darkThemeAndPaletteRebuildTheMainScreenInThem() {
        val binder: IBinder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())!!
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RemoteService::class.java), binder)
        // Emptied so it holds only the activities this test creates.
        ApplicationObserver.createdActivities.clear()
        // The controller is kept, and `main.get()` is re-read at each check.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = main.get().design!!
        // Asks for the theme screen the way the main design's own request would, and the activity
        // start happens asynchronously.
        first.request(com.github.kr328.clash.design.MainDesign.Request.OpenThemeSettings)
        await("theme screen started") { shadowOf(main.get()).peekNextStartedActivity() != null }
        // Takes the recorded intent, so the theme screen is built from what MainActivity sent.
        val theme = Robolectric.buildActivity(ThemeSettingsActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()

        // Only this test's two activities hear the night mode.
        delegates().retainAll { it.get() === main.get().delegate || it.get() === theme.get().delegate }

        theme.get().findViewById<View>(R.id.theme_mode_dark).performClick()
        // Both must hold: a design object different from `first`, and the night bits of uiMode
        // (UI_MODE_NIGHT_MASK) equal to UI_MODE_NIGHT_YES.
        await("main screen rebuilt at night") {
            main.get().design !== first && main.get().resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        }
        // Kept so the palette check can tell a second rebuild from this one.
        val night = main.get().design!!

        // The night change also rebuilds the theme screen, so its design is read only once it
        // exists again.
        await("theme screen rebuilt") { theme.get().design != null }
        // `first` throws if no button reads "Blue", which fails the test there.
        buttons(theme.get().design!!.binding.themePaletteGrid).first { it.text == "Blue" }.performClick()
        // A rebuild alone is not enough: colorPrimary resolved in the new design's context must
        // equal #A5C8FF.
        await("main screen rebuilt in blue") {
            val design = main.get().design!!
            design !== night && design.context.resolveThemedColor(androidx.appcompat.R.attr.colorPrimary) ==
                Color.parseColor("#A5C8FF")
        }
    }
}
