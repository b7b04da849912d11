/*
 * The desync settings screen opened by the home screen's action: a desync-only profile made from
 * the default services lands in the profile list, and its settings save a strategy preset picked
 * from the catalog; an overlay turned on for a subscription is stored (the native engine's desync
 * calls answered by a test shadow); settings the engine refuses show its failure and make no
 * profile.
 */
package com.github.kr328.clash

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.design.DesyncSettingsDesign
import com.github.kr328.clash.service.model.DesyncProfileSettings
import com.github.kr328.clash.service.model.Profile
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/**
 * Relies on `app`, `await(label)` and `profiles { }` from ServedProfileTest for the context,
 * polling and profile-store access.
 */
@RunWith(RobolectricTestRunner::class)
class DesyncSettingsActivityTest : ServedProfileTest() {
    /** The native engine's desync catalog: one service, one TCP preset. */
    @Implements(Bridge::class)
    open class DesyncCatalog {
        @Implementation
        fun nativeDesyncServices(): String? = """[{"id":"youtube","name":"YouTube","domains":["youtube.com"]}]"""

        /**
         * `defaultTcp` names the only TCP preset, and the UDP list is empty, so a fresh form has
         * exactly one TCP strategy to use.
         */
        @Implementation
        fun nativeDesyncPresets(): String? = """{"catalogVersion":"1","defaultTcp":"split-1","udp":[],
            "tcp":[{"id":"split-1","name":"Split","description":"at SNI","rank":1,"options":{"split":true}}]}"""
    }

    /** The catalog and the engine's generated config. */
    @Implements(Bridge::class)
    class DesyncEngine : DesyncCatalog() {
        /**
         * Returns the same YAML whatever the profile and request, and its DOMAIN-SUFFIX rule is
         * what the first test looks for in the stored config.
         */
        @Implementation
        fun nativeComposeDesyncOverlay(yaml: String, requestJson: String): String =
            """{"yaml":"proxies: []\nrules:\n  - DOMAIN-SUFFIX,youtube.com,DIRECT\n  - MATCH,DIRECT\n"}"""
    }

    /** Opens the screen as the home screen does and submits its form. */
    private fun submit(): DesyncSettingsActivity {
        // An implicit intent limited to this package, like the one the home screen sends.
        val intent = Intent("com.github.kr328.clash.design.ACCESS_DESYNC_SETTINGS").setPackage(app.packageName)
        // Checks that the manifest routes this action to DesyncSettingsActivity before the screen
        // is built.
        assertEquals(DesyncSettingsActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(DesyncSettingsActivity::class.java, intent).setup().get()
        // The form is filled in asynchronously, so a Submit sent earlier could find no form.
        await("form") { activity.design?.form != null }
        // `trySend` puts Submit on the design's request channel; its result is not checked, and
        // the callers wait for the effect instead.
        activity.design!!.requests.trySend(DesyncSettingsDesign.Request.Submit)
        return activity
    }

    @Test
    @Config(shadows = [DesyncEngine::class], instrumentedPackages = ["com.github.kr328.clash.core.bridge"])
    fun desyncOnlyProfileFromThePresetAppearsInTheProfileList() {
        // The uuids from before are taken so the one new profile can be told apart afterwards.
        val before = profiles { queryAll() }.map { it.uuid }
        val activity = submit()
        await("created") { activity.isFinishing }
        // `single` fails unless exactly one profile appeared.
        val profile = profiles { queryAll() }.single { it.uuid !in before }
        assertTrue(profile.imported && profile.isDesyncOnly())
        // The catalog has one service, so the saved list must be exactly that one.
        assertEquals(listOf("youtube"), DesyncProfileSettings.decode(profile.desyncSettings)!!.services)
        assertEquals(profile.uuid, profiles { queryActive() }?.uuid)
        assertTrue(profiles { readConfigYaml(profile.uuid) }!!.contains("DOMAIN-SUFFIX,youtube.com"))

        // Its settings: the preset's strategy row is picked and saved; the device's methods listed.
        val intent = DesyncSettingsActivity::class.intent.apply { setUUID(profile.uuid) }
        val edit = Robolectric.buildActivity(DesyncSettingsActivity::class.java, intent).setup().get()
        await("edit form") { edit.design?.form != null }
        // Walks the view tree breadth-first. Each step yields the children of the previous level,
        // and `ifEmpty { null }` ends the sequence at the leaves. Flattening then gives every view
        // in the window.
        val texts = generateSequence(listOf(edit.window.decorView)) { views ->
            views.flatMap { v -> (v as? ViewGroup)?.let { g -> List(g.childCount) { g.getChildAt(it) } }.orEmpty() }
                .ifEmpty { null }
        }.flatten().filterIsInstance<TextView>().toList()
        assertTrue(texts.any { "TTL control: unavailable" in it.text })
        // `single` fails if the label is missing or shown twice.
        var row: View = texts.single { it.text == "Packet split 1" }
        // The label itself has no click listener, so the walk climbs parents until it reaches the
        // clickable row.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        edit.design!!.requests.trySend(DesyncSettingsDesign.Request.Submit)
        // The wait ends only when the stored settings carry the preset id, which proves the second
        // Submit saved the pick.
        await("saved") {
            DesyncProfileSettings.decode(profiles { queryByUUID(profile.uuid) }!!.desyncSettings)!!.strategyPresetId == "split-1"
        }
    }

    @Test
    @Config(shadows = [DesyncCatalog::class], instrumentedPackages = ["com.github.kr328.clash.core.bridge"])
    fun settingsTheEngineRefusesMakeNoProfile() {
        val before = profiles { queryAll() }.map { it.uuid }
        val activity = submit()
        var dialog: AlertDialog? = null
        // The condition stores the dialog as a side effect, so the dialog can be read once the
        // wait ends.
        await("failure shown") { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true }
        val message = dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals("desync needs the native engine", message)
        assertTrue(!activity.isFinishing)
        // The profile list is unchanged, so no half-made profile is kept after the failure.
        assertEquals(before, profiles { queryAll() }.map { it.uuid })
    }

    @Test
    @Config(shadows = [DesyncEngine::class], instrumentedPackages = ["com.github.kr328.clash.core.bridge"])
    fun overlayIsSavedOnASubscription() {
        val body = "proxies:\n  - {name: a, type: socks5, server: 127.0.0.1, port: 1}\nrules:\n  - MATCH,a\n".toByteArray()
        // Port 0 picks a free port, and the handler serves the YAML body with its exact length.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/s") { ex -> ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
            start()
        }
        // `create` plus `commit` fetches the body from the server. The server stops right after,
        // so later steps cannot fetch it again.
        val uuid = profiles { create(Profile.Type.Url, "Sub", "http://127.0.0.1:${server.address.port}/s").also { commit(it) } }
        server.stop(0)
        val intent = DesyncSettingsActivity::class.intent.apply { setUUID(uuid) }
        val activity = Robolectric.buildActivity(DesyncSettingsActivity::class.java, intent).setup().get()
        await("form") { activity.design?.form != null }
        // Turns the overlay on by setting the design's flag directly rather than through the view.
        activity.design!!.overlayEnabled = true
        activity.design!!.requests.trySend(DesyncSettingsDesign.Request.Submit)
        // The overlay is stored as text holding `"active":true` once the Submit has saved it.
        await("overlay on") { profiles { readDesyncOverlay(uuid) }!!.contains("\"active\":true") }
    }
}
