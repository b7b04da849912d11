/*
 * The opportunistic update check against a release server on 127.0.0.1: a newer release is
 * cached, a 404 caches nothing.
 */
package com.github.kr328.clash.util

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppUpdateCheckerTest {
    /**
     * Port 0 lets the system pick a free port, which serve reads back from server.address to build
     * the release URL.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /**
     * Each test calls this once before the check: it registers the handler, starts the server,
     * makes the check due and points GitHubReleaseUpdate at the server.
     */
    private fun serve(status: Int, body: String) {
        server.createContext("/latest") { exchange ->
            val bytes = body.toByteArray()
            // Giving the exact byte length makes the server send the body with a Content-Length
            // rather than chunked.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // The check is due: no next check is planned (MainApplication plans one at start).
        RuntimeEnvironment.getApplication().getSharedPreferences(AppUpdateChecker.PREFS, 0).edit().clear().commit()
        // tearDown clears this property and stops the server, so later tests do not reach a dead
        // port.
        System.setProperty(GitHubReleaseUpdate.RELEASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}/latest")
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty(GitHubReleaseUpdate.RELEASE_URL_PROPERTY)
    }

    @Test
    fun newerReleaseIsCached() {
        // Only the .apk asset is expected in the cached Info, so the text asset is there to be
        // passed over when the download is picked.
        serve(
            200,
            """{"tag_name":"v9.1.0","body":"notes","html_url":"http://127.0.0.1/r",
               "assets":[{"name":"app.txt","browser_download_url":"http://127.0.0.1/t"},
                         {"name":"app-9.1.0.apk","browser_download_url":"http://127.0.0.1/a.apk"}]}""",
        )
        val context = RuntimeEnvironment.getApplication()
        // maybeOpportunisticCheck suspends, so runBlocking waits until the fetch and caching are
        // done before the assertion.
        runBlocking { AppUpdateChecker.maybeOpportunisticCheck(context) }
        assertEquals(
            GitHubReleaseUpdate.Info("v9.1.0", "notes", "http://127.0.0.1/a.apk", "app-9.1.0.apk", "http://127.0.0.1/r"),
            AppUpdateChecker.peekCachedRelease(context),
        )
    }

    @Test
    fun notFoundCachesNothing() {
        // The error body is JSON too, so only the status code can keep the result from being
        // cached.
        serve(404, """{"message":"Not Found"}""")
        val context = RuntimeEnvironment.getApplication()
        runBlocking { AppUpdateChecker.maybeOpportunisticCheck(context) }
        assertNull(AppUpdateChecker.peekCachedRelease(context))
    }
}
