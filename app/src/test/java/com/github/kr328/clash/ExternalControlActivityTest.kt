/*
 * The launcher shortcuts through ExternalControlActivity: "start" starts ClashService on the active
 * profile (Remote.broadcasts.clashRunning turns true), "toggle" then stops it; in VPN mode the
 * start waits for the user's consent.
 */
package com.github.kr328.clash

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.core.content.pm.ShortcutManagerCompat
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.data.Database
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.importedDir
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/**
 * Runs the shortcuts through their registered intents and checks the engine's running flag.
 * Teardown resets the engine and the VPN prepare result, so one test does not leak into the next.
 */
@RunWith(RobolectricTestRunner::class)
class ExternalControlActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        Clash.reset()
        // A null result makes `VpnService.prepare` report that no consent is needed again.
        ShadowVpnService.setPrepareResult(null)
    }

    /** Runs the shortcut [id] as the launcher would. */
    private fun runShortcut(id: String): ExternalControlActivity {
        // `single` fails unless the shortcut is registered exactly once, and the launcher would
        // use its own intent.
        val intent = ShortcutManagerCompat.getDynamicShortcuts(app).single { it.id == id }.intent
        return Robolectric.buildActivity(ExternalControlActivity::class.java, intent).setup().get()
    }

    /**
     * `allStartedServices` keeps every start request, so this is true after any start of
     * ClashService.
     */
    private fun clashServiceStarted() =
        shadowOf(app).allStartedServices.any { it.component?.className == ClashService::class.java.name }

    /**
     * Polls up to 2000 rounds, idling the main looper each time, and throws if the broadcast flag
     * never reaches the wanted value.
     */
    private fun awaitRunning(running: Boolean) {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (Remote.broadcasts.clashRunning == running) return
            Thread.sleep(10)
        }
        throw AssertionError("clashRunning never became $running")
    }

    @Test
    fun startShortcutStartsTheEngineAndToggleStopsIt() {
        // With VPN off, the start goes straight to ClashService and needs no consent.
        UiStore(app).enableVpn = false
        // The database and file writes run on the IO dispatcher, and `runBlocking` waits for them.
        // Together they store a config file, an Imported row and the active uuid, which the
        // service loads on start.
        runBlocking(Dispatchers.IO) {
            Database.init(app)
            val uuid = UUID.randomUUID()
            app.importedDir.resolve("$uuid").apply { mkdirs() }.resolve("config.yaml")
                .writeText("mode: rule\nproxies:\n  - { name: a, type: ss, server: 127.0.0.1, port: 1 }\nproxy-groups:\n  - { name: G, type: select, proxies: [a] }\nrules:\n  - MATCH,G\n")
            ImportedDao().insert(Imported(uuid, "test", Profile.Type.File, "", 0, 0, 0, 0, 0, 0, 0, null, null))
            ServiceStore(app).activeProfile = uuid
        }

        assertTrue(runShortcut("start_clash").isFinishing)
        // `last` takes the newest start request for ClashService, the one the shortcut just made.
        val started = shadowOf(app).allStartedServices.last { it.component?.className == ClashService::class.java.name }
        // The host creates the service the shortcut started.
        val service = Robolectric.buildService(ClashService::class.java, started).create().startCommand(0, 1)
        awaitRunning(true)
        // The group name comes from the config written above, which proves that profile was
        // loaded.
        assertEquals(listOf("G"), Clash.queryGroupNames(false))

        assertTrue(runShortcut("toggle_clash").isFinishing)
        assertEquals(ClashService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        // Robolectric does not destroy the service when the stop is requested, so the test
        // destroys it before waiting for the flag to drop.
        service.destroy()
        awaitRunning(false)
    }

    @Test
    fun startWaitsForVpnConsentAndStartsOnceGranted() {
        UiStore(app).enableVpn = true
        val consent = Intent("android.net.VpnService.prepare")
        // A non-null result makes `VpnService.prepare` return an intent, meaning the user must
        // agree first.
        ShadowVpnService.setPrepareResult(consent)

        val activity = runShortcut("start_clash")
        assertFalse(activity.isFinishing)
        assertFalse(clashServiceStarted())

        // The user grants the permission.
        ShadowVpnService.setPrepareResult(null)
        // Answers the consent screen the activity launched with RESULT_OK, as the system would
        // after the user agrees.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
        assertTrue(clashServiceStarted())
    }
}
