/*
 * AsyncNameResolver: the name guessed from the link at once, and the server's profile-title
 * (base64 form) as the better name; a server without a title gives no better name.
 */
package com.github.kr328.clash.util

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AsyncNameResolverTest {
    /**
     * A fresh server on a free port is made before each test and stopped after it.
     */
    private lateinit var server: HttpServer
    /**
     * The handler reads this at request time, so each test sets it before starting the resolver;
     * null sends no profile-title header.
     */
    private var title: String? = null

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            title?.let { exchange.responseHeaders.add("profile-title", it) }
            // A length of -1 sends the headers with no body; the resolver only needs the header.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun url(fragment: String = "") = "http://127.0.0.1:${server.address.port}/sub$fragment"

    @Test
    fun fragmentFirstThenServerTitle() = runBlocking {
        // The name has two spaces, so the expected "My Sub" shows that the decoded title has its
        // whitespace collapsed.
        title = "base64:" + Base64.getEncoder().encodeToString("My  Sub".toByteArray())
        // The runBlocking scope is passed in, so betterName runs in it and await can finish inside
        // this test.
        val pending = AsyncNameResolver.start(this, RuntimeEnvironment.getApplication(), url("#Home%20Wifi"))
        // The preliminary name is ready at once, taken from the fragment with its percent-escape
        // decoded.
        assertEquals("Home Wifi", pending.preliminaryName)
        assertEquals("My Sub", pending.betterName.await())
    }

    @Test
    fun hostWithoutFragmentAndNoBetterNameWithoutTitle() = runBlocking {
        title = null
        val pending = AsyncNameResolver.start(this, RuntimeEnvironment.getApplication(), url())
        // Without a fragment, the host of the link becomes the preliminary name.
        assertEquals("127.0.0.1", pending.preliminaryName)
        assertNull(pending.betterName.await())
    }
}
