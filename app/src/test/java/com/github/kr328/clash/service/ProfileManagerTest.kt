/*
 * The profile side of the service as the app uses it, through the IProfileManager binder: profiles
 * created from a URL served on this machine and from a file are committed (reporting fetch
 * progress), made active, updated, deleted, and a URL serving something that is not a profile
 * fails its commit with the engine's message.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.Database
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.service.remote.IFetchObserver
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.remote.IProfileManagerDelegate
import com.github.kr328.clash.service.remote.IProfileManagerProxy
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.pendingDir
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ProfileManagerTest {
    /**
     * The server, service and manager are made anew for each test in setUp.
     */
    private lateinit var server: HttpServer
    private lateinit var service: RemoteService
    private lateinit var manager: IProfileManager

    /** What the server answers at /sub.yaml. */
    @Volatile
    private var served = profile("Proxy A")

    /**
     * The first proxy's name is a parameter, so text fetched by an update (such as "Renamed A")
     * can be told apart from the first fetch.
     */
    private fun profile(first: String) = """
        proxies:
          - {name: $first, type: socks5, server: 127.0.0.1, port: 1}
          - {name: Proxy B, type: socks5, server: 127.0.0.1, port: 2}
          - {name: Proxy C, type: socks5, server: 127.0.0.1, port: 3}
        proxy-groups:
          - {name: Main, type: select, proxies: [$first, Proxy B]}
          - {name: Other, type: select, proxies: [Proxy C, DIRECT]}
        rules:
          - MATCH,Main
    """.trimIndent()

    /**
     * The port is read from the bound server because it was opened on port 0.
     */
    private val url get() = "http://127.0.0.1:${server.address.port}/sub.yaml"

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The body is read from the field on every request, so changing it changes what later
        // fetches get.
        server.createContext("/sub.yaml") { exchange ->
            val body = served.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        service = Robolectric.buildService(RemoteService::class.java).get()
        Database.init(service)
        // Wrapping the manager in a delegate and a proxy sends each call through the parcel form
        // the app uses.
        manager = IProfileManagerProxy(IProfileManagerDelegate(ProfileManager(service)))
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    @Test
    fun urlAndFileProfilesCommitActivateUpdateAndDelete() = runBlocking {
        val sub = manager.create(Profile.Type.Url, "Subscription", url)
        val steps = ArrayList<FetchStatus.Action>()
        // Status updates may come from another thread, so the list is guarded by its own monitor.
        manager.commit(sub, object : IFetchObserver {
            override fun updateStatus(status: FetchStatus) {
                synchronized(steps) { steps += status.action }
            }
        })
        assertTrue(steps.contains(FetchStatus.Action.FetchConfiguration))
        val committed = manager.queryAll().single { it.uuid == sub }
        assertEquals("Subscription", committed.name)
        assertTrue(committed.imported)
        assertFalse(committed.pending)
        // The first committed profile becomes the active one.
        assertEquals(sub, manager.queryActive()?.uuid)

        val local = manager.create(Profile.Type.File, "Local", "")
        // For a file profile, the config is placed in the pending directory before the commit.
        service.pendingDir.resolve("$local/config.yaml").writeText(profile("Local A"))
        manager.commit(local)
        assertTrue(manager.queryByUUID(local)!!.imported)

        manager.setActive(manager.queryByUUID(local)!!)
        assertEquals(local, manager.queryActive()?.uuid)

        // The served text changes before the update, so the update must fetch again to see the new
        // name.
        served = profile("Renamed A")
        manager.update(sub)
        assertTrue(service.importedDir.resolve("$sub/config.yaml").readText().contains("Renamed A"))
        assertFalse(manager.queryByUUID(sub)!!.pending)

        manager.delete(local)
        assertNull(manager.queryByUUID(local))
        assertFalse(service.importedDir.resolve(local.toString()).exists())
        // The deleted profile was active, so none is now.
        assertNull(manager.queryActive())
        // Only this test's two profiles are compared; the local one is gone and sub is left.
        assertEquals(listOf(sub), manager.queryAll().map { it.uuid }.filter { it == sub || it == local })
    }

    @Test
    fun commitOfTextThatIsNotAProfileFailsWithTheEngineMessage() = runBlocking {
        // An HTML page stands for a URL that answers with something that is not a profile.
        served = "<html><body>Sign in</body></html>"
        val uuid = manager.create(Profile.Type.Url, "Broken", url)
        try {
            manager.commit(uuid)
            fail("commit of a web page succeeded")
        } catch (e: Exception) {
            // The actual message is passed as the assertion message, so a failure shows it.
            assertTrue(e.message, e.message!!.contains("not a profile"))
        }
        assertFalse(manager.queryByUUID(uuid)!!.imported)
        // The profile that failed stays listed, so it can be mended or deleted.
        assertTrue(manager.queryAll().any { it.uuid == uuid })
        // A failed commit leaves no imported directory behind.
        assertFalse(service.importedDir.resolve(uuid.toString()).exists())
    }
}
