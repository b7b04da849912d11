/*
 * The main screen's refreshes, from the launcher: a subscription's brand and announcement show after
 * the start and again after the profile is updated; the speed line shows while the engine runs; a
 * shortcut start right after a stop from the dashboard shows "Connected" at once.
 */
package com.github.kr328.clash

import android.content.Intent
import android.os.SystemClock
import android.view.View
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class MainDashboardRefreshTest : ServedProfileTest() {
    private fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Creates the ClashService the app started last, as the host would. */
    private fun createStartedService(): ServiceController<ClashService> {
        // Robolectric only records startService calls, so the test waits for the recorded intent
        // and then builds the service itself.
        await("ClashService started") {
            shadowOf(app).allStartedServices.any { it.component?.className == ClashService::class.java.name }
        }
        val started = shadowOf(app).allStartedServices.last { it.component?.className == ClashService::class.java.name }
        // Clearing the record means a later call waits for a new start instead of finding this one
        // again. The shortcut test depends on this for its second start.
        shadowOf(app).clearStartedServices()
        // onCreate runs, then onStartCommand with flags 0 and start id 1, on the intent the app
        // actually sent.
        return Robolectric.buildService(ClashService::class.java, started).create().startCommand(0, 1)
    }

    /** Starts the engine from the power control of [activity] and waits for "Connected". */
    private fun powerOn(activity: MainActivity): ServiceController<ClashService> {
        // enableVpn is turned off before the click, and the test then waits specifically for a
        // ClashService start.
        UiStore(app).enableVpn = false
        activity.design!!.binding.mainPowerCard.performClick()
        return createStartedService().also {
            await("connected") { activity.design!!.binding.mainStatusLabel.text.toString() == "Connected" }
        }
    }

    @Test
    fun brandAndAnnouncementShowAfterTheStartAndAgainAfterAnUpdate() {
        // The handler reads brand on every request, so reassigning it changes the header served by
        // the next fetch.
        var brand = "Acme"
        // Port 0 lets the system pick a free port, which is read back through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/sub") { ex ->
                ex.responseHeaders.add("X-Branding-Enabled", "true")
                ex.responseHeaders.add("X-Brand-Name", brand)
                ex.responseHeaders.add("announce", "Maintenance tonight")
                val body = "proxies:\n  - {name: a, type: socks5, server: 127.0.0.1, port: 1}\n".toByteArray()
                // The declared length matches the body, so the client reads the whole YAML.
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            profiles {
                // The Url profile points at the local /sub endpoint. commit(uuid, null) then runs
                // before setActive, so the profile is committed before it becomes active.
                val uuid = create(Profile.Type.Url, "Sub", "http://127.0.0.1:${server.address.port}/sub")
                commit(uuid, null)
                setActive(queryByUUID(uuid)!!)
            }
            val binding = startMain().design!!.binding
            // Both must hold at once: the branded title and the visible announcement card, after
            // the start.
            await("brand and announcement") {
                binding.mainHeaderTitle.text.toString() == "Acme" &&
                    binding.mainAnnouncementCard.visibility == View.VISIBLE
            }
            // With the branding header on, the operator navigation entry is shown as well.
            assertEquals(View.VISIBLE, binding.mainNavOperator.visibility)
            assertEquals("Maintenance tonight", binding.mainAnnouncementPreview.text.toString())

            // From here the server answers with "Beta". The update button fetches the subscription
            // again, so the title follows while the announcement card stays visible.
            brand = "Beta"
            binding.mainActiveProfileUpdate.performClick()
            await("updated brand") { binding.mainHeaderTitle.text.toString() == "Beta" }
            assertEquals(View.VISIBLE, binding.mainAnnouncementCard.visibility)
        } finally {
            // The server is stopped even when an await fails, so its port does not outlive the
            // test.
            server.stop(0)
        }
    }

    @Test
    fun theSpeedLineShowsWhileTheEngineRuns() {
        val uuid = importProfile()
        profiles { setActive(queryByUUID(uuid)!!) }
        val activity = startMain()
        powerOn(activity)
        // The expected text is the same format string filled with "0 Bytes" for both rates, e.g.
        // both directions idle.
        val zero = activity.getString(R.string.main_speed_fmt, "0 Bytes", "0 Bytes")
        await("speed") { activity.design!!.binding.mainSpeed.text.toString() == zero }
    }

    @Test
    fun aShortcutStartRightAfterADashboardStopShowsConnected() {
        val uuid = importProfile()
        profiles { setActive(queryByUUID(uuid)!!) }
        val activity = startMain()
        val binding = activity.design!!.binding
        val service = powerOn(activity)
        // A click while the start is still in flight would not act as a stop, so the test waits
        // for it to settle first.
        await("start finished") { !activity.isToggleStatusInFlight }
        binding.mainPowerCard.performClick()
        await("ClashService stopped") { shadowOf(app).nextStoppedService?.component?.className == ClashService::class.java.name }
        // Destroying the service mimics the host ending it after the stop request.
        service.destroy()
        await("stopped") { !Remote.broadcasts.clashRunning && binding.mainStatusLabel.text.toString() == "Stopped" }

        // Advancing the looper clock by 2 s lets delayed work queued by the stop run before the
        // shortcut fires.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The start time is taken here, so the final check bounds the shortcut start through to
        // "Connected" at under 5,000 ms.
        val startedAt = SystemClock.uptimeMillis()
        // The activity is launched with ACTION_START_CLASH, as a launcher shortcut would.
        Robolectric.buildActivity(
            ExternalControlActivity::class.java,
            Intent(Intents.ACTION_START_CLASH).setClass(app, ExternalControlActivity::class.java),
        ).setup()
        // This finds the new start only because the first one was cleared from the record.
        createStartedService()
        await("connected again") { binding.mainStatusLabel.text.toString() == "Connected" }
        assertTrue(SystemClock.uptimeMillis() - startedAt < 5_000)
    }
}
