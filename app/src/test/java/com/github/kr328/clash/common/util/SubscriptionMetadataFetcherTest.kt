package com.github.kr328.clash.common.util

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SubscriptionMetadataFetcherTest {
    /**
     * Set only when the server receives a request, so a null after a fetch means nothing was sent.
     */
    private lateinit var server: HttpServer
    private var userAgent: String? = null
    private var hwid: String? = null
    private var headers: Map<String, String> = emptyMap()

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, which `fetch` reads back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            userAgent = exchange.requestHeaders.getFirst("User-Agent")
            hwid = exchange.requestHeaders.getFirst("x-hwid")
            headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
            // A response length of -1 sends no body, so only the headers matter.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        // A fixed core tag, no feature provider and no cached features give the User-Agent prefix
        // "mihomo/v1.19.34".
        SubscriptionRequestHeaders.coreTag = "v1.19.34"
        SubscriptionRequestHeaders.coreFeaturesProvider = null
        SubscriptionRequestHeaders.resolvedCoreFeatures = null
    }

    @After
    fun stop() = server.stop(0)

    /**
     * The URL carries a `#tag` fragment, and allowHttp defaults to true because the test server is
     * plain HTTP.
     */
    private fun fetch(allowHttp: Boolean = true, ua: String? = null) = runBlocking {
        SubscriptionMetadataFetcher.fetchWithBrand(
            "http://127.0.0.1:${server.address.port}/sub#tag", allowHttp, RuntimeEnvironment.getApplication(), ua,
        )
    }

    @Test
    fun readsMetadataAndBrandFromHeaders() {
        headers = mapOf(
            "subscription-userinfo" to "upload=1; download=2; total=3; expire=0",
            "profile-update-interval" to "12",
            "X-Branding-Enabled" to "true",
            "X-Brand-Name" to " Acme ",
            "X-Brand-Accent-Color" to "#1a2b3c",
            "X-Brand-Website-URL" to "https://acme.example",
            "X-Brand-Support-URL" to "https://help.acme.example",
            "X-Brand-Logo-URL" to "http://acme.example/logo.png",
        )
        val (meta, brand) = fetch()
        assertEquals("upload=1; download=2; total=3; expire=0", meta.subscriptionUserinfo)
        assertEquals(12, meta.profileUpdateIntervalHours)
        // Branding is enabled, so the name is kept, and its spaces are trimmed: " Acme " becomes
        // "Acme".
        assertEquals("Acme", brand.name)
        // The accent color comes back in upper case: "#1a2b3c" becomes "#1A2B3C".
        assertEquals("#1A2B3C", brand.accentColor)
        assertEquals("https://acme.example", brand.websiteUrl)
        assertEquals("https://help.acme.example", brand.supportUrl)
        assertNull(brand.logoUrl) // logos must be https
        assertTrue(brand.hasBrandIdentity())
        assertTrue(userAgent!!.startsWith("mihomo/v1.19.34 ClashFest/"))
        // Only the length is checked.
        assertEquals(64, hwid!!.length)
    }

    @Test
    fun brandingOffKeepsOnlyPolicy() {
        headers = mapOf(
            "X-Brand-Name" to "Acme",
            "X-Brand-Hide-Global-Mode" to "\"true\"",
            "X-Brand-Proxy-Group-Layout" to "Dropdown",
        )
        // Without X-Branding-Enabled, and with a caller-given User-Agent, which replaces the built
        // one.
        val brand = fetch(ua = "custom/1").second
        assertNull(brand.name)
        // The quoted value "\"true\"" still reads as true, and "Dropdown" is lower-cased.
        assertEquals(true, brand.hideGlobalMode)
        assertEquals("dropdown", brand.proxyGroupLayout)
        assertTrue(brand.hasPolicy() && !brand.hasBrandIdentity())
        assertEquals("custom/1", userAgent)
    }

    @Test
    fun plainHttpRefusedUnlessAllowed() {
        headers = mapOf("profile-update-interval" to "5")
        // With allowHttp false no request is made, so both the interval and the recorded
        // User-Agent stay null.
        assertNull(fetch(allowHttp = false).first.profileUpdateIntervalHours)
        assertNull(userAgent)
    }

    @Test
    fun coreFeaturesAreAskedAgainUntilTheCoreAnswers() {
        // A null answer from the provider must not be cached: the second fetch asks again and gets
        // the list.
        var answer: List<String>? = null
        SubscriptionRequestHeaders.coreFeaturesProvider = { answer }
        fetch()
        assertTrue(!userAgent!!.contains("("))
        answer = listOf("tun", " gvisor ")
        fetch()
        // Each feature is trimmed and they are joined with "; ": ["tun", " gvisor "] becomes "
        // (tun; gvisor)".
        assertTrue(userAgent!!.endsWith(" (tun; gvisor)"))
    }
}
