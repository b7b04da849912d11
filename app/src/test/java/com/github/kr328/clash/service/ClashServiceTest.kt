/*
 * Tests the engine side of the service process as the app reaches it: starting ClashService and
 * its loading the active profile, and the engine manager behind RemoteService's binder (groups,
 * selection saved per profile, session mode, log streaming, request history, the parcel formats
 * of both sides).
 */
package com.github.kr328.clash.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.app.Application
import android.os.Looper
import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.data.Database
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.data.Selection
import com.github.kr328.clash.service.data.SelectionDao
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.model.RequestHistoryEntry
import com.github.kr328.clash.service.model.RequestHistoryRepository
import com.github.kr328.clash.service.model.RequestHistorySnapshot
import com.github.kr328.clash.service.model.ProxyHardeningMode
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IClashManagerDelegate
import com.github.kr328.clash.service.remote.IClashManagerProxy
import com.github.kr328.clash.service.remote.ILogObserver
import com.github.kr328.clash.service.remote.IRemoteService
import com.github.kr328.clash.service.remote.IRemoteServiceProxy
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendProfileChanged
import com.github.kr328.clash.util.startClashService
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class ClashServiceTest {
    /**
     * The application context is shared by the receiver, the stores, the database and the started
     * services.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A copy-on-write list lets the receiver append while a test iterates or searches it.
     */
    private val broadcasts = CopyOnWriteArrayList<Intent>()

    /**
     * Proxy selects among a, b and the Auto group, and Auto tests b and c;
     * changeOfActiveProfileReloadsIt rewrites the "name: Auto" and ", Auto]" text to rename that
     * group.
     */
    private val profile = """
        mode: rule
        proxies:
          - { name: a, type: ss, server: 127.0.0.1, port: 1 }
          - { name: b, type: vmess, server: 127.0.0.1, port: 2 }
          - { name: c, type: trojan, server: 127.0.0.1, port: 3 }
        proxy-groups:
          - { name: Proxy, type: select, proxies: [a, b, Auto] }
          - { name: Auto, type: url-test, proxies: [b, c] }
        rules:
          - MATCH,Proxy
    """.trimIndent()

    /**
     * The receiver accepts broadcasts only from senders holding RECEIVE_SELF_BROADCASTS, and it
     * catches the started, stopped and profile-loaded actions.
     */
    init {
        context.registerReceiverCompat(object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                broadcasts += intent
            }
        }, IntentFilter().apply {
            addAction(Intents.ACTION_CLASH_STARTED)
            addAction(Intents.ACTION_CLASH_STOPPED)
            addAction(Intents.ACTION_PROFILE_LOADED)
        }, Permissions.RECEIVE_SELF_BROADCASTS)
    }

    @After
    fun tearDown() {
        // The Clash object outlives each test instance, so both override slots and the engine are
        // cleared after every test.
        Clash.clearOverride(Clash.OverrideSlot.Session)
        Clash.clearOverride(Clash.OverrideSlot.Persist)
        Clash.reset()
    }

    /** Imports [profile] under a new UUID (files and row), saves [selections] and makes it active. */
    private fun importActive(vararg selections: Pair<String, String>): UUID = runBlocking(Dispatchers.IO) {
        // The database must be initialised before the DAOs below are used.
        Database.init(context)
        val uuid = UUID.randomUUID()
        // The config is placed at importedDir/<uuid>/config.yaml, where the service looks for the
        // imported profile.
        context.importedDir.resolve(uuid.toString()).apply { mkdirs() }.resolve("config.yaml").writeText(profile)
        ImportedDao().insert(Imported(uuid, "test", Profile.Type.File, "", 0, 0, 0, 0, 0, 0, 0, null, null))
        selections.forEach { SelectionDao().setSelected(Selection(uuid, it.first, it.second)) }
        // The profile is made active last, so a service started after this finds its files, its
        // row and its selections already in place.
        ServiceStore(context).activeProfile = uuid
        uuid
    }

    /** Creates and starts ClashService, then waits for the broadcast with [action]. */
    private fun startService(action: String): ClashService {
        // The service is created and given one start command with flags 0 and start id 1.
        val service = Robolectric.buildService(ClashService::class.java).create().startCommand(0, 1).get()
        awaitBroadcast(action)
        return service
    }

    private fun awaitBroadcast(action: String): Intent {
        // This polls for up to 2000 rounds of main-looper idling and a 10 ms sleep, about 20 s,
        // before it fails.
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            // Any matching broadcast already in the list counts, so tests clear the list before
            // waiting for a second one of the same action.
            broadcasts.firstOrNull { it.action == action }?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no $action broadcast")
    }

    /** The service as the app gets it: RemoteService's binder behind the proxies. */
    private fun remote(): IRemoteService =
        IRemoteServiceProxy(Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent()))

    /** The engine manager as the app gets it. */
    private fun clash(): IClashManager = remote().clash()

    @Test
    fun startLoadsActiveProfileWithSavedSelection() {
        val uuid = importActive("Proxy" to "b")
        startService(Intents.ACTION_CLASH_STARTED)

        val clash = clash()
        // Groups come back in the order the profile declares them.
        assertEquals(listOf("Proxy", "Auto"), clash.queryProxyGroupNames(false))
        val group = clash.queryProxyGroup("Proxy", ProxySort.Default)
        assertEquals(listOf("a", "b", "Auto"), group.proxies.map { it.name })
        // The current node is "b" rather than the first member "a" because the saved selection was
        // applied at load time.
        assertEquals("b", group.now)
        assertTrue(broadcasts.any { it.action == Intents.ACTION_PROFILE_LOADED })
        // The profile manager of the same root binder knows the profile the engine runs.
        assertEquals(uuid, runBlocking { remote().profile().queryActive() }?.uuid)
    }

    @Test
    fun changeOfActiveProfileReloadsIt() {
        val uuid = importActive()
        startService(Intents.ACTION_CLASH_STARTED)
        // Clearing the list makes the wait below need the PROFILE_LOADED of the reload, not the
        // one from the first start.
        broadcasts.clear()

        // Auto is renamed in both its definition and Proxy's member list, so the rewritten config
        // stays consistent.
        context.importedDir.resolve("$uuid/config.yaml").writeText(profile.replace("name: Auto", "name: Fast").replace(", Auto]", ", Fast]"))
        context.sendProfileChanged(uuid)

        awaitBroadcast(Intents.ACTION_PROFILE_LOADED)
        assertEquals(listOf("Proxy", "Fast"), clash().queryProxyGroupNames(false))
    }

    @Test
    fun patchSelectorChangesNowAndIsSavedAcrossRestart() {
        val uuid = importActive()
        val service = startService(Intents.ACTION_CLASH_STARTED)
        val clash = clash()

        // Binder calls arrive off the main thread, where the selections table may be written.
        val saved = runBlocking(Dispatchers.IO) {
            // patchSelector answers true when the group took the choice.
            assertTrue(clash.patchSelector("Proxy", "Auto"))
            SelectionDao().querySelections(uuid)
        }

        assertEquals("Auto", clash.queryProxyGroup("Proxy", ProxySort.Default).now)
        assertEquals(listOf(Selection(uuid, "Proxy", "Auto")), saved)

        // After a restart the engine loads the profile anew, with the saved choice.
        service.onDestroy()
        broadcasts.clear()
        startService(Intents.ACTION_CLASH_STARTED)
        assertEquals("Auto", clash().queryProxyGroup("Proxy", ProxySort.Default).now)
    }

    @Test
    fun sessionOverrideSetsModeAndOnlyPersistGetsSecuritySettings() {
        importActive()
        startService(Intents.ACTION_CLASH_STARTED)
        // Strict hardening is stored after the start and before the overrides are patched.
        ServiceStore(context).proxyHardeningMode = ProxyHardeningMode.Strict

        val clash = clash()
        // The Session slot gets only a mode and the Persist slot gets an empty override; the
        // assertions then show that the hardening value "strict" appears only in the Persist slot.
        clash.patchOverride(Clash.OverrideSlot.Session, ConfigurationOverride(mode = TunnelState.Mode.Global))
        clash.patchOverride(Clash.OverrideSlot.Persist, ConfigurationOverride())

        assertEquals(TunnelState.Mode.Global, clash.queryTunnelState().mode)
        assertNull(clash.queryOverride(Clash.OverrideSlot.Session).app.proxyHardening)
        assertEquals("strict", clash.queryOverride(Clash.OverrideSlot.Persist).app.proxyHardening)
    }

    @Test
    fun proxyOverDelegateReadsWhatTheManagerAnswers() {
        importActive()
        startService(Intents.ACTION_CLASH_STARTED)
        // The manager is built directly over a new RemoteService, and each call made directly is
        // compared with the same call made through the delegate and proxy, which checks the parcel
        // round trip.
        val manager = ClashManager(Robolectric.buildService(RemoteService::class.java).create().get())
        val proxy = IClashManagerProxy(IClashManagerDelegate(manager))

        assertEquals(manager.queryProxyGroup("Auto", ProxySort.Default), proxy.queryProxyGroup("Auto", ProxySort.Default))
        assertEquals(manager.queryTunnelState(), proxy.queryTunnelState())
        assertEquals(manager.queryConfiguration(), proxy.queryConfiguration())
        // The providers are compared as lists because arrays compare by identity.
        assertEquals(manager.queryProviders().toList(), proxy.queryProviders().toList())
    }

    @Test
    fun logObserverReceivesEngineLogs() {
        val logs = CopyOnWriteArrayList<LogMessage>()
        // The observer is set before the profile loads, so the log lines of that load reach it.
        clash().setLogObserver(object : ILogObserver {
            override fun newItem(log: LogMessage) {
                logs += log
            }
        })

        importActive()
        startService(Intents.ACTION_CLASH_STARTED)

        // This waits up to about 8 s for the first log line.
        repeat(800) { if (logs.isEmpty()) Thread.sleep(10) }
        assertTrue(logs.any { it.message.startsWith("profile loaded") })
    }

    @Test
    fun startWithoutActiveProfileStopsWithReason() {
        // A null active profile is the case that makes the start fail.
        ServiceStore(context).activeProfile = null
        val service = startService(Intents.ACTION_CLASH_STOPPED)

        val stopped = broadcasts.single { it.action == Intents.ACTION_CLASH_STOPPED }
        assertEquals("No profile selected", stopped.getStringExtra("reason"))
        // stopSelf follows the broadcast on the service's own thread
        repeat(2000) { if (!shadowOf(service).isStoppedBySelf) Thread.sleep(10) }
        // The loop above may run out, so the stop is asserted once more.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(broadcasts.none { it.action == Intents.ACTION_CLASH_STARTED })
        // A start without a profile leaves the engine with no groups.
        assertEquals(emptyList<String>(), Clash.queryGroupNames(false))
    }

    @Test
    fun startAsksForVpnPermissionBeforeStartingInVpnMode() {
        val ask = Intent("android.net.VpnService.prepare")
        // A non-null prepare intent means VPN permission is still needed, and startClashService
        // hands that intent back instead of starting anything.
        ShadowVpnService.setPrepareResult(ask)

        assertEquals(ask, context.startClashService())
        // MainApplication's start binds RemoteService; only ClashService counts here.
        assertTrue(shadowOf(context as Application).allStartedServices.none { it.component?.className == ClashService::class.java.name })

        // With VPN mode off no permission is asked for, so the call answers null and ClashService
        // is started.
        UiStore(context).enableVpn = false
        assertNull(context.startClashService())
        assertTrue(shadowOf(context as Application).allStartedServices.any { it.component?.className == ClashService::class.java.name })
    }

    @Test
    fun requestHistoryReadsBackAndClears() {
        // The first entry fills every field by position; the second sets only the id and status
        // and keeps the defaults for the rest.
        val entries = listOf(
            RequestHistoryEntry("1", 5, "example.com", "1.2.3.4:443", "MATCH", "", "Proxy > a", "", 10123, "tcp"),
            RequestHistoryEntry(id = "2", status = "closed"),
        )
        // The entries are put into the shared store while holding its monitor.
        synchronized(RequestHistoryRepository.store) {
            entries.forEach { RequestHistoryRepository.store.lastAccepted[it.id] = it }
        }
        val clash = clash()

        // The history comes back as JSON text in the snapshot format.
        val snapshot = Json.decodeFromString(RequestHistorySnapshot.serializer(), clash.queryRequestHistory())
        clash.clearRequestHistory()

        assertEquals(entries, snapshot.entries)
        // After the clear, a new query answers an empty entry list.
        assertEquals(emptyList<RequestHistoryEntry>(), Json.decodeFromString(RequestHistorySnapshot.serializer(), clash.queryRequestHistory()).entries)
    }
}
