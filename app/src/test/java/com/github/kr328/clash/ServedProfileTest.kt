/*
 * Shared by the screen tests that work on a profile served on this machine: binds the service in the
 * test process, waits for the main looper, runs profile-manager calls, imports a two-proxy profile and
 * confirms a YAML preview.
 */
package com.github.kr328.clash

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.withProfile
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Base for Robolectric screen tests that need the real RemoteService and a profile fetched over
 * HTTP. Before each test it creates the service and registers its binder for bindService. await
 * then hands that binder to every bound connection while idling the main looper. profiles runs an
 * IProfileManager block on the IO dispatcher through withProfile and polls its job with await.
 * importProfile serves YAML from a local server only for the length of one create-and-commit, and
 * confirmPreview accepts the newest AlertDialog. After each test Clash.reset() clears engine
 * state.
 */
@OptIn(ExperimentalCoroutinesApi::class)
abstract class ServedProfileTest {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected val component = ComponentName(app, RemoteService::class.java)
    /**
     * Set in bindService before each test. Reading it earlier throws an uninitialized-property
     * error.
     */
    protected lateinit var binder: IBinder

    @Before
    fun bindService() {
        binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())!!
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
    }

    @After
    fun tearDown() {
        Clash.reset()
    }

    /**
     * Polls up to 2000 rounds of about 20 ms each. On timeout it throws AssertionError("never: " +
     * what), so the failure names the wait that ran out.
     */
    protected fun await(what: String, condition: () -> Boolean) {
        repeat(2000) {
            // Re-delivered each round, so a connection opened after an earlier round still
            // receives the binder.
            shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, binder) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    protected fun <T> profiles(block: suspend com.github.kr328.clash.service.remote.IProfileManager.() -> T): T {
        // The block runs on IO, off the test thread, because the main looper only advances when
        // await idles it.
        val job = CoroutineScope(Dispatchers.IO).async { withProfile(block = block) }
        await("profile manager") { job.isCompleted }
        // getCompleted is valid only once the job has completed, which the await guarantees. It
        // rethrows an exception thrown by the block.
        return job.getCompleted()
    }

    /** Commits a profile named [name] from [yaml] (two proxies in group G by default) served on 127.0.0.1. */
    protected fun importProfile(
        yaml: String = "proxies:\n  - {name: a, type: socks5, server: 127.0.0.1, port: 1}\n" +
            "  - {name: b, type: socks5, server: 127.0.0.1, port: 2}\n" +
            "proxy-groups:\n  - {name: G, type: select, proxies: [a, b]}\nrules:\n  - MATCH,G\n",
        name: String = "Sub",
    ): UUID {
        // Port 0 picks a free port, which the profile URL reads back.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/sub.yaml") { ex ->
                val body = yaml.toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            // commit fetches the YAML while the server is up. The UUID from create is the value
            // returned.
            return profiles {
                create(Profile.Type.Url, name, "http://127.0.0.1:${server.address.port}/sub.yaml").also { commit(it, null) }
            }
        } finally {
            // The server stops right after the commit, so the profile's URL cannot be fetched
            // again later.
            server.stop(0)
        }
    }

    protected fun confirmPreview() {
        var preview: AlertDialog? = null
        // Loops until the latest dialog is a showing AlertDialog, then presses its positive
        // button.
        await("preview") { preview = ShadowDialog.getLatestDialog() as? AlertDialog; preview?.isShowing == true }
        preview!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }
}
