/*
 * The controller's client against this app's own agent on 127.0.0.1 (gateway service, engine and
 * profile manager in this process), paired the way a scanned QR code pairs it; and the companion
 * screen's scan of that QR code, which saves the pairing and offers the active subscription.
 */
package com.github.kr328.clash.companion.controller

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.CompanionActivity
import com.github.kr328.clash.ServedProfileTest
import com.github.kr328.clash.companion.agent.CompanionGatewayService
import com.github.kr328.clash.companion.protocol.PairingPayload
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.onScanResult
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.model.Profile
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The opt-in covers Deferred.getCompleted, used in off(), which is an experimental coroutines API.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CompanionClientTest : ServedProfileTest() {
    /**
     * IO scope shared by off() and the event follower; JUnit makes a new instance for each test
     * method, so the cancel at the end of the first test does not reach the second.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /** Runs a blocking client call off the main thread while the main looper turns. */
    private fun <T> off(block: suspend () -> T): T {
        val job = scope.async { block() }
        await("client call") { job.isCompleted }
        // Rethrows if the call failed, so the refusal checks wrap their call in runCatching inside
        // the block and get the error back as a value.
        return job.getCompleted()
    }

    @Test
    fun pairedClientReadsSwitchesAndFollowsTheAgent() {
        val uuid = importProfile()
        // The profile is made active before the engine starts, so the profile list read back names
        // this uuid as active.
        profiles { setActive(queryByUUID(uuid)!!) }
        val engine = Robolectric.buildService(ClashService::class.java, Intent(app, ClashService::class.java)).create().startCommand(0, 1)
        await("running") { Remote.broadcasts.clashRunning }
        val gateway = Robolectric.buildService(CompanionGatewayService::class.java).create()
        val p = CompanionGatewayService.payload(app)!!
        // Built from the gateway's own pairing payload, as a scan would give it: the name falls
        // back to the host, the app falls back to an empty string, and the host is fixed to
        // loopback.
        val agent = ControllerStore.PairedAgent(p.id, p.name ?: p.host, p.app ?: "", p.fp, p.token, "127.0.0.1", p.port)
        val client = CompanionClient(agent, "controller-1", "Test phone")

        val status = off { client.status() }
        assertEquals("on", status.power)
        assertEquals(uuid.toString(), off { client.profiles() }.active)

        // Filled from the IO thread while await reads it on the main thread.
        val events = CopyOnWriteArrayList<CompanionEvent>()
        val follow = scope.launch { client.events(emptyList()).run({}, { events.add(it) }, {}, { false }) }
        // The stream is known to be open before the mode change, so the change must arrive as a
        // later event.
        await("first status event") { events.any { it is CompanionEvent.StatusChanged } }
        off { client.mode("global") }
        assertEquals(TunnelState.Mode.Global, Clash.queryTunnelState().mode)
        await("mode followed") { events.any { (it as? CompanionEvent.StatusChanged)?.status?.summary?.mode == "global" } }
        follow.cancel()

        // A token the agent never offered is refused, on a call and on the event stream.
        val stranger = CompanionClient(agent.copy(token = "nope"), "controller-2", "Stranger")
        val refused = off { runCatching { stranger.status() }.exceptionOrNull() }
        assertEquals("unauthorized", (refused as CompanionError).code)
        var streamError: CompanionError? = null
        // off waits for run to return, so this holds until the refusal has reached the error
        // callback.
        off { stranger.events(emptyList()).run({}, {}, {}, { streamError = it; false }) }
        assertEquals("unauthorized", streamError?.code)
        // A server whose certificate is not the paired one is not trusted, whatever the token.
        val impostor = CompanionClient(agent.copy(fp = "not-the-agent"), "controller-1", "Test phone")
        // Only fp differs from the working agent, token included, so the failure comes from
        // certificate checking in the TLS layer.
        assertTrue(off { runCatching { impostor.status() }.exceptionOrNull() } is javax.net.ssl.SSLException)

        scope.cancel()
        gateway.destroy()
        engine.destroy()
    }

    @Test
    fun scannedAgentIsSavedAndGetsTheSharedSubscription() {
        val yaml = "proxies:\n  - {name: a, type: socks5, server: 127.0.0.1, port: 1}\nrules:\n  - MATCH,a\n".toByteArray()
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/sub.yaml") { ex -> ex.sendResponseHeaders(200, yaml.size.toLong()); ex.responseBody.use { it.write(yaml) } }
            start()
        }
        val url = "http://127.0.0.1:${server.address.port}/sub.yaml"
        // The local URL profile is committed with no callback and made active, so one profile has
        // this source before the share and two after it.
        profiles { setActive(queryByUUID(create(Profile.Type.Url, "Sub", url).also { commit(it, null) })!!) }
        val gateway = Robolectric.buildService(CompanionGatewayService::class.java).create()
        val p = CompanionGatewayService.payload(app)!!

        val activity = Robolectric.buildActivity(CompanionActivity::class.java).setup().get()
        // The URI a QR code would hold, naming the agent "TV", is handed to the screen as a scan
        // result.
        activity.onScanResult(PairingPayload(p.port, "127.0.0.1", p.id, p.fp, p.token, "TV", p.app).toUri())
        // A fresh store reads the pairing back by agent id, so it was persisted.
        assertEquals("TV", ControllerStore(app).get(p.id)?.name)
        var offer: AlertDialog? = null
        await("share offer") { offer = ShadowDialog.getLatestDialog() as? AlertDialog; offer?.isShowing == true }
        // Accepting the offer sends the active subscription to the agent.
        offer!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The agent (this app) imports the shared URL as a second profile.
        await("shared import") { profiles { queryAll() }.count { it.source == url } == 2 }

        gateway.destroy()
        server.stop(0)
    }
}
