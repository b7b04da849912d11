/*
 * Edits and reads of an imported profile through IProfileManager: pending edits are staged and
 * released, an edit answers null or its error, merged rule providers reach the user layer, a YAML
 * preview applies once and only while the file is as it was previewed, reads answer JSON, and a
 * new update interval (never under 15 minutes) sets the profile's update alarm.
 */
package com.github.kr328.clash.service

import android.app.AlarmManager
import com.github.kr328.clash.service.data.Database
import com.github.kr328.clash.service.model.DesyncOverlayState
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.model.YamlPreview
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.util.UserLayerStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.pendingDir
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ProfileManagerEditsTest {
    /**
     * These are set anew for each test in setUp.
     */
    private lateinit var service: RemoteService
    private lateinit var manager: IProfileManager
    private lateinit var uuid: UUID

    /**
     * The committed config file is read again each time this property is used, so every read sees
     * the latest edit.
     */
    private val config get() = service.importedDir.resolve("$uuid/config.yaml").readText()

    @Before
    fun setUp() = runBlocking {
        // The service is built but not created; it serves only as the Context for the database,
        // the manager, the profile directories and the alarm service.
        service = Robolectric.buildService(RemoteService::class.java).get()
        Database.init(service)
        manager = ProfileManager(service)
        // A file profile with an empty source gets its config written into the pending directory
        // and is then committed, so each test starts from an imported profile with the groups Main
        // and Other.
        uuid = manager.create(Profile.Type.File, "Local", "")
        service.pendingDir.resolve("$uuid/config.yaml").writeText(
            """
            proxies:
              - {name: A, type: socks5, server: 127.0.0.1, port: 1}
            proxy-groups:
              - {name: Main, type: select, proxies: [A, Other]}
              - {name: Other, type: select, proxies: [A]}
            rules:
              - MATCH,Main
            """.trimIndent(),
        )
        manager.commit(uuid)
    }

    @Test
    fun patchStagesPendingEditsAndReleaseDropsThem() = runBlocking {
        // While edits are pending, queryByUUID answers the pending name.
        manager.patch(uuid, "Renamed", "", 0, null)
        assertTrue(manager.hasPendingConfigEdits(uuid))
        assertEquals("Renamed", manager.queryByUUID(uuid)!!.name)

        // Release deletes the pending directory, and the name falls back to the committed "Local".
        manager.release(uuid)
        assertFalse(manager.hasPendingConfigEdits(uuid))
        assertFalse(service.pendingDir.resolve(uuid.toString()).exists())
        assertEquals("Local", manager.queryByUUID(uuid)!!.name)
    }

    @Test
    fun editAnswersNullOrItsError() = runBlocking {
        // The missing group is answered with an error; removing Other answers null and also drops
        // it from Main's member list, so no "Other" text is left in the file.
        assertNotNull(manager.removeProxyGroup(uuid, "Missing"))
        assertNull(manager.removeProxyGroup(uuid, "Other"))
        assertFalse(config.contains("Other"))
    }

    @Test
    fun previewAppliesOnceAndNotAfterTheFileChanged() = runBlocking {
        // Previews come back as JSON; making them leaves the file unchanged until a preview is
        // applied.
        val append = Json.decodeFromString(YamlPreview.serializer(), manager.previewAppendRelayProxyGroup(uuid, "Relay", arrayListOf("sub"))!!)
        val remove = Json.decodeFromString(YamlPreview.serializer(), manager.previewRemoveProxyGroup(uuid, "Other")!!)
        assertTrue(append.valid)
        assertFalse(config.contains("Relay"))

        // Applying the append writes the file and records Relay as a relay group in the profile's
        // user layer.
        assertNull(manager.applyYamlPreview(append.id))
        assertTrue(config.contains("Relay"))
        assertEquals(listOf("Relay"), UserLayerStore(service.importedDir).load(uuid).relayGroups.map { it.name })
        // Each preview is used once, and one made before the file changed is refused.
        assertNotNull(manager.applyYamlPreview(append.id))
        // The remove preview was made before the append changed the file, so it is refused and
        // Other stays.
        assertNotNull(manager.applyYamlPreview(remove.id))
        assertTrue(config.contains("Other"))
    }

    @Test
    fun mergedRuleProvidersAreKeptInTheUserLayer() = runBlocking {
        // This is a YAML fragment declaring the ads provider, merged together with a rule line
        // that uses it.
        val providers = "rule-providers:\n  ads: {type: http, behavior: domain, url: 'https://r.example/ads.mrs'}"
        assertNull(manager.mergeRuleProviderYaml(uuid, providers, "RULE-SET,ads,REJECT"))
        assertTrue(config.contains("RULE-SET,ads,REJECT"))
        // The layer is what a later update composes the config from.
        val layer = UserLayerStore(service.importedDir).load(uuid)
        assertTrue(layer.ruleState!!.rules.any { it.type == "RULE-SET" && it.value == "ads" })
        assertTrue(layer.ruleProvidersYaml!!.contains("ads"))
    }

    @Test
    fun readsComeBackAsJson() = runBlocking {
        manager.rememberProxySelection(uuid, "Main", "A")
        // The remembered selection is read back as a JSON object that maps each group to its node.
        assertEquals("{\"Main\":\"A\"}", manager.queryProxySelections(uuid))
        val groups = Json.parseToJsonElement(manager.readProxyGroupsPreview(uuid)!!).jsonObject
        // The preview's keys follow the order of the groups in the config.
        assertEquals(listOf("Main", "Other"), groups.keys.toList())

        // The write answers null on success; the read reports the stored overlay and whether it is
        // active.
        assertNull(manager.writeDesyncOverlay(uuid, "{\"enabled\":false}"))
        val overlay = Json.decodeFromString(DesyncOverlayState.serializer(), manager.readDesyncOverlay(uuid)!!)
        assertEquals(false, overlay.overlay?.enabled)
        assertFalse(overlay.active)
    }

    @Test
    fun updateIntervalSetsTheAlarmNoSoonerThanFifteenMinutes() = runBlocking {
        val text = config
        // Port 0 lets the system pick a free port, and the server then offers the current config
        // as a subscription.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/sub.yaml") { exchange ->
            val body = text.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val sub = manager.create(Profile.Type.Url, "Sub", "http://127.0.0.1:${server.address.port}/sub.yaml")
            manager.commit(sub)
            // The time is taken before the interval is applied, so it is a lower bound for the
            // alarm's trigger time.
            val before = System.currentTimeMillis()
            // 60,000 ms is one minute; the manager raises it to the 15-minute floor of 900,000 ms.
            manager.applySubscriptionUpdateInterval(sub, 60_000)
            assertEquals(TimeUnit.MINUTES.toMillis(15), manager.queryByUUID(sub)!!.interval)
            // the profile's alarm is the wall-clock one; the app's update check uses elapsed time
            val alarm = shadowOf(service.getSystemService(AlarmManager::class.java)).scheduledAlarms
                .single { it.type == AlarmManager.RTC }
            assertTrue(alarm.triggerAtMs >= before + TimeUnit.MINUTES.toMillis(15))
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0)
        }
    }
}
