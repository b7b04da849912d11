/*
 * MainSubscriptionMeta's metadata sync against a subscription served on the loopback and a
 * profile manager bound in this process.
 */
package com.github.kr328.clash

import android.content.ComponentName
import android.os.Binder
import android.os.Looper
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.remote.IRemoteService
import com.github.kr328.clash.util.SubscriptionMetaCache
import com.sun.net.httpserver.HttpServer
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainSubscriptionMetaTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Hands the bound service to every binding made so far (MainApplication's start among them). */
    private var connect: () -> Unit = {}

    @Test
    fun syncCachesTheHeadersAndAppliesTheIntervalAtMostOncePerPeriod() {
        // hits counts the requests that actually reach the server, which the final assertion
        // compares with the number of syncs.
        val hits = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/sub") { exchange ->
                hits.incrementAndGet()
                exchange.responseHeaders.add("announce", "Maintenance tonight")
                exchange.responseHeaders.add("profile-update-interval", "12")
                // A length of -1 sends no body, so only the response headers carry the metadata.
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
            }
            start()
        }
        // This is a Url-type profile whose source is the local /sub endpoint, with a fresh random
        // uuid.
        val profile = Profile(
            UUID.randomUUID(), "sub", Profile.Type.Url, "http://127.0.0.1:${server.address.port}/sub",
            true, 0, 0, 0, 0, 0, 0, true, false, null, null,
        )
        // Each applySubscriptionUpdateInterval call records its second argument, the interval in
        // milliseconds.
        val applied = mutableListOf<Long>()
        // queryActive answers with the profile above. Every other method throws, so an unexpected
        // call fails the sync. The add result is turned into Unit for the void method.
        bindProfileManager { name, args ->
            when (name) {
                "queryActive" -> profile
                "applySubscriptionUpdateInterval" -> applied.add(args[1] as Long).let { Unit }
                else -> throw UnsupportedOperationException(name)
            }
        }
        // The activity is only built, not set up; MainSubscriptionMeta is driven directly.
        val meta = MainSubscriptionMeta(Robolectric.buildActivity(MainActivity::class.java).get())

        try {
            // Two syncs in a row fall within one period, so the second must not fetch or apply
            // again.
            sync(meta)
            sync(meta)
        } finally {
            server.stop(0)
        }

        // One hit across two syncs is the "at most once per period" rule.
        assertEquals(1, hits.get())
        assertEquals("Maintenance tonight", SubscriptionMetaCache.get(UiStore(app), profile.uuid)?.announcement)
        // The header value "12" is read as hours: 12 h gives 43,200,000 ms, applied exactly once.
        assertEquals(listOf(TimeUnit.HOURS.toMillis(12)), applied)
    }

    /** Runs the sync off the main thread while this (main) thread answers the service binding. */
    private fun sync(meta: MainSubscriptionMeta) = runBlocking {
        // The sync runs on the IO dispatcher because this thread must stay free to pump the main
        // looper and deliver the binding.
        val call = async(Dispatchers.IO) { meta.syncSubscriptionMetadata() }
        val deadline = System.currentTimeMillis() + 10_000
        while (!call.isCompleted && System.currentTimeMillis() < deadline) {
            connect()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        call.await()
    }

    private fun bindProfileManager(answer: (String, Array<Any?>) -> Any?) {
        // A no-argument call arrives with null args, which is replaced by an empty array so the
        // answer can index it safely.
        val manager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IProfileManager::class.java)) { _, method, args ->
            answer(method.name, args ?: emptyArray())
        } as IProfileManager
        val service = object : Binder(), IRemoteService {
            override fun clash(): IClashManager = throw UnsupportedOperationException()
            override fun profile(): IProfileManager = manager
        }
        val component = ComponentName(app, RemoteService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component, service)
        // connect is rebound here, so each sync round delivers the service to every connection
        // registered so far, including ones made after this call.
        connect = { shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, service) } }
    }
}
