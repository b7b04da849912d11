/*
 * The companion gateway through its real HTTPS server on 127.0.0.1, as a paired controller sees
 * it: the client trusts the certificate whose fingerprint the pairing payload names and presents
 * the payload's token. The engine runs an imported profile (RemoteService and ClashService in
 * this process).
 */
package com.github.kr328.clash.companion.agent

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import com.github.kr328.clash.MainActivity
import com.github.kr328.clash.companion.CompanionStore
import com.github.kr328.clash.companion.protocol.Base64Url
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.withProfile
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GatewayServerTest {
    /**
     * The application shared by the services, the profile store and the pairing store.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private val component = ComponentName(app, RemoteService::class.java)
    /**
     * Created again for each test instance, since JUnit builds a new instance per test.
     */
    private val binder: IBinder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())!!
    /**
     * HTTP calls block, so they run here while the main thread keeps idling the looper that serves
     * them.
     */
    private val io = Executors.newCachedThreadPool()
    /**
     * Set from the pairing payload; `open` cannot be used before that.
     */
    private lateinit var ssl: SSLContext

    @After
    fun tearDown() {
        // Interrupts the pool's threads, including the event-stream reader that would otherwise
        // keep reading.
        io.shutdownNow()
        Clash.reset()
    }

    /**
     * Each of at most 2000 rounds hands the in-process binder to every bound connection, advances
     * the main looper 10 ms, then checks. By default it waits for `job` and returns its result;
     * with a custom condition it returns null.
     */
    private fun <T> await(what: String, job: Future<T>? = null, condition: () -> Boolean = { job!!.isDone }): T? {
        repeat(2000) {
            // Redelivered every round, so connections bound at any point during the wait get the
            // binder.
            shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, binder) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return job?.get()
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    /** The response code and body of [method] [path] with [token]. */
    private fun call(method: String, path: String, token: String?, body: String? = null): Pair<Int, String> =
        await("$method $path", io.submit<Pair<Int, String>> {
            val c = open(path, token)
            c.requestMethod = method
            if (body != null) {
                c.doOutput = true
                // doOutput must be set before the body is written, and the body must be written
                // before the response code is read.
                c.outputStream.use { it.write(body.toByteArray()) }
            }
            // HttpURLConnection throws on inputStream for codes of 400 and above, so errors are
            // read from errorStream.
            val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
            c.responseCode to stream.bufferedReader().readText()
        })!!

    private fun open(path: String, token: String?) =
        (URL("https://127.0.0.1:${CompanionGatewayService.port}$path").openConnection() as HttpsURLConnection).apply {
            sslSocketFactory = ssl.socketFactory
            // Host names are not checked because trust rests on the fingerprint pin in `pinning`.
            hostnameVerifier = javax.net.ssl.HostnameVerifier { _, _ -> true }
            if (token != null) setRequestProperty("Authorization", "Bearer $token")
        }

    /** Trusts only the certificate whose SHA-256 is [fp]. */
    private fun pinning(fp: String) = SSLContext.getInstance("TLS").apply {
        // Null key managers mean no client certificate, and a null random means the default
        // source.
        init(null, arrayOf(object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                // Hashes the leaf certificate's DER encoding with SHA-256 and Base64Url-encodes
                // it, to compare with the payload's `fp`.
                val seen = Base64Url.encode(MessageDigest.getInstance("SHA-256").digest(chain[0].encoded))
                if (seen != fp) throw java.security.cert.CertificateException("fingerprint $seen")
            }
            override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
        }), null)
    }

    @Test
    fun pairedControllerDrivesTheEngineAndRevokedTokenFails() {
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        // Serves a profile with two socks5 nodes in a select group G that every rule matches, so a
        // node choice can be checked.
        val sub = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/sub.yaml") { ex ->
                val yaml = ("mode: rule\nproxies:\n  - {name: a, type: socks5, server: 127.0.0.1, port: 1}\n" +
                    "  - {name: b, type: socks5, server: 127.0.0.1, port: 2}\n" +
                    "proxy-groups:\n  - {name: G, type: select, proxies: [a, b]}\nrules:\n  - MATCH,G\n").toByteArray()
                ex.sendResponseHeaders(200, yaml.size.toLong())
                ex.responseBody.use { it.write(yaml) }
            }
            start()
        }
        // Runs on the pool, so the main thread stays free for await to idle the looper and deliver
        // the service connection.
        val profile = io.submit<Unit> {
            runBlocking {
                withProfile {
                    // The URL profile is created, then committed, which fetches from `sub`, then
                    // made active.
                    val uuid = create(Profile.Type.Url, "Sub", "http://127.0.0.1:${sub.address.port}/sub.yaml")
                    commit(uuid, null)
                    setActive(queryByUUID(uuid)!!)
                }
            }
        }
        await("profile", profile)
        // The subscription server is not used after the commit.
        sub.stop(0)
        val engine = Robolectric.buildService(ClashService::class.java, Intent(app, ClashService::class.java)).create().startCommand(0, 1)
        // The gateway test needs a running engine, which the shared broadcast state reports.
        await<Unit>("running") { Remote.broadcasts.clashRunning }
        val gateway = Robolectric.buildService(CompanionGatewayService::class.java).create()
        val payload = CompanionGatewayService.payload(app)!!
        // The payload must name the port the gateway actually listens on.
        assertEquals(CompanionGatewayService.port, payload.port)
        // From here on, HTTPS calls trust only the certificate the payload's fingerprint names.
        ssl = pinning(payload.fp)
        val token = payload.token

        // No token, or a wrong one: refused.
        assertEquals(401, call("GET", "/v1/status", null).first)
        assertEquals(401, call("GET", "/v1/status", "nope").first)

        val (code, status) = call("GET", "/v1/status", token)
        assertEquals(200, code)
        assertTrue(status, "\"power\":\"on\"" in status && "\"profile\":\"Sub\"" in status)

        // An open event stream sees the mode change as a status event.
        val events = LinkedBlockingQueue<String>()
        // Reads the stream on the pool until it closes or tearDown interrupts it, queueing each
        // line.
        io.submit {
            open("/v1/events", token).inputStream.bufferedReader().forEachLine { events.put(it) }
        }
        // Waits for the first status line, then clears the queue so the next check only sees
        // events after the mode change.
        await<Unit>("first status") { events.any { it.startsWith("data:") } }
        events.clear()
        assertEquals(200, call("POST", "/v1/mode", token, """{"mode":"global"}""").first)
        // By the time the POST returns, the engine's mode has already changed.
        assertEquals(TunnelState.Mode.Global, Clash.queryTunnelState().mode)
        await<Unit>("status event") { events.any { it.startsWith("data:") && "\"mode\":\"global\"" in it } }

        assertEquals(200, call("POST", "/v1/mode", token, """{"mode":"rule"}""").first)
        assertEquals(200, call("POST", "/v1/proxies/select", token, """{"group":"G","node":"b"}""").first)
        // Selecting b in group G shows up in the engine's own group state.
        assertEquals("b", Clash.queryGroup("G", ProxySort.Default).now)

        // An id with no stored profile answers 404 with error not_found.
        val (missing, error) = call("POST", "/v1/profiles/select", token, """{"id":"00000000-0000-0000-0000-000000000000"}""")
        assertEquals(404, missing)
        assertTrue(error, "\"error\":\"not_found\"" in error)

        // Revokes every pairing by its token hash, after which the same token is refused.
        PairingStore(app).list().forEach { PairingStore(app).revoke(it.tokenHash) }
        assertEquals(401, call("GET", "/v1/status", token).first)

        gateway.destroy()
        // Destroying the service clears the gateway's running flag.
        assertTrue(!CompanionGatewayService.running)
        engine.destroy()
    }

    @Test
    fun dashboardStartsTheGatewayWhenTheAgentIsEnabled() {
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        // Set before MainActivity is built, so its setup sees the agent enabled.
        CompanionStore(app).agentEnabled = true
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Each poll drains the recorded service starts, so a gateway start seen in any round
        // counts.
        await<Unit>("gateway started") {
            generateSequence { shadowOf(app).nextStartedService }
                .any { it.component?.className == CompanionGatewayService::class.java.name }
        }
    }
}
