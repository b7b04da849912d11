/*
 * The home-screen speed widget: placed while the proxy is stopped it shows zero rates; while
 * ClashService runs it shows the running state (the engine's stand-in carries no traffic, so the
 * rates stay zero), and after stop it shows the stopped state again.
 */
package com.github.kr328.clash

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.data.Database
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.importedDir
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpeedWidgetTest {
    /**
     * The Robolectric application, which the widget manager, the database, the service store and
     * the profile directory all share.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(context)

    @After
    fun tearDown() {
        // Runs after each test, even a failed one, so the engine state ClashService leaves does
        // not reach the next test.
        Clash.reset()
    }

    /**
     * Renders widget `id` anew on every call and reads one TextView, so repeated calls see updates
     * the widget pushed in between.
     */
    private fun text(id: Int, view: Int) =
        shadowOf(manager).getViewFor(id).findViewById<TextView>(view).text.toString()

    /**
     * Polls at most 1500 times, running queued main-looper work and sleeping 10 ms between checks.
     * It returns silently on timeout, so the assertion that follows each call is what reports a
     * failure.
     */
    private fun await(condition: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun showsZerosWhenStoppedAndTheStateWhileRunning() {
        // Creates one SpeedWidget instance with its layout and takes the only id. The service has
        // not started yet, so the stopped state and zero rates are expected.
        val id = shadowOf(manager).createWidgets(SpeedWidget::class.java, R.layout.widget_speed, 1)[0]
        assertEquals("Stopped", text(id, R.id.speed_widget_state))
        assertEquals("↑ 0 Bytes/s", text(id, R.id.speed_widget_tx))
        assertEquals("↓ 0 Bytes/s", text(id, R.id.speed_widget_rx))

        // The same uuid names both the profile directory and the database row, which is how the
        // active profile's config file is found.
        val uuid = UUID.randomUUID()
        runBlocking {
            Database.init(context)
            context.importedDir.resolve("$uuid").apply { mkdirs() }.resolve("config.yaml")
                .writeText("proxies:\n  - { name: a, type: ss, server: 127.0.0.1, port: 1 }\n")
            ImportedDao().insert(Imported(uuid, "p", Profile.Type.File, "", 0, 0, 0, 0, 0, 0, 0, null, null))
        }
        // The profile must be active before the service starts, or the start would have nothing to
        // load.
        ServiceStore(context).activeProfile = uuid
        val service = Robolectric.buildService(ClashService::class.java).create().startCommand(0, 1)
        // The widget updates asynchronously after the service starts, so the test waits before
        // asserting.
        await { text(id, R.id.speed_widget_state) == "Running" }
        assertEquals("Running", text(id, R.id.speed_widget_state))
        assertEquals("↑ 0 Bytes/s", text(id, R.id.speed_widget_tx))

        // Destroying the service is what sends the widget back to the stopped state.
        service.destroy()
        await { text(id, R.id.speed_widget_state) == "Stopped" }
        assertEquals("Stopped", text(id, R.id.speed_widget_state))
    }
}
