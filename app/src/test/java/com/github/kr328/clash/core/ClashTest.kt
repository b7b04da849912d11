package com.github.kr328.clash.core

import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class ClashTest {
    private val dir: File = Files.createTempDirectory("profile").toFile()

    @After
    fun tearDown() {
        Clash.clearOverride(Clash.OverrideSlot.Session)
        Clash.reset()
        dir.deleteRecursively()
    }

    private fun profile(portA: Int, portB: Int, portC: Int) = """
        mode: rule
        proxies:
          - { name: a, type: ss, server: 127.0.0.1, port: $portA }
          - { name: b, type: vmess, server: 127.0.0.1, port: $portB }
          - { name: c, type: trojan, server: 127.0.0.1, port: $portC }
        proxy-groups:
          - { name: Proxy, type: select, proxies: [a, b, Auto] }
          - { name: Auto, type: url-test, proxies: [b, c] }
        rules:
          - MATCH,Proxy
    """.trimIndent()

    private fun load(yaml: String) = runBlocking {
        File(dir, "config.yaml").writeText(yaml)
        Clash.load(dir).await()
    }

    @Test
    fun loadedProfileAnswersGroupsAndSelection() {
        load(profile(1, 2, 3))

        assertEquals(listOf("Proxy", "Auto"), Clash.queryGroupNames(false))
        assertEquals(listOf("Proxy"), Clash.queryGroupNames(true))
        val group = Clash.queryGroup("Proxy", ProxySort.Default)
        assertEquals(listOf("a", "b", "Auto"), group.proxies.map { it.name })
        assertTrue(group.proxies.last().type.group)
        assertEquals("a", group.now)

        assertTrue(Clash.patchSelector("Proxy", "b"))
        assertEquals("b", Clash.queryGroup("Proxy", ProxySort.Default).now)
        // Only selector groups take a selection, and only of their own members.
        assertFalse(Clash.patchSelector("Auto", "c"))
        assertFalse(Clash.patchSelector("Proxy", "c"))
    }

    @Test
    fun sessionOverrideModeIsTheTunnelMode() {
        load(profile(1, 2, 3))
        assertEquals(TunnelState.Mode.Rule, Clash.queryTunnelState().mode)

        Clash.patchOverride(Clash.OverrideSlot.Session, ConfigurationOverride(mode = TunnelState.Mode.Global))

        assertEquals(TunnelState.Mode.Global, Clash.queryTunnelState().mode)
        assertEquals(TunnelState.Mode.Global, Clash.queryOverride(Clash.OverrideSlot.Session).mode)
        assertEquals("GLOBAL", Clash.queryGroupNames(false).first())
    }

    @Test
    fun fetchAndValidDownloadsProfileAndRejectsOtherText() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val bodies = mapOf("/sub" to profile(1, 2, 3), "/page" to "<html><body>Sign in</body></html>")
        server.createContext("/") { exchange ->
            val body = bodies.getValue(exchange.requestURI.path).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            runBlocking { Clash.fetchAndValid(dir, "$base/sub", true, false, "{}") {}.await() }
            assertEquals(profile(1, 2, 3), File(dir, "config.yaml").readText())

            try {
                runBlocking { Clash.fetchAndValid(dir, "$base/page", true, false, "{}") {}.await() }
                fail("a page that is not a profile was accepted")
            } catch (e: IllegalArgumentException) {
                assertTrue(e.message, e.message!!.startsWith("not a profile"))
            }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun delayTestToClosedPortFails() {
        val closedPort = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { open ->
            load(profile(1, closedPort, open.localPort))

            runBlocking { Clash.healthCheck("Auto").await() }

            val delays = Clash.queryGroup("Auto", ProxySort.Default).proxies.associate { it.name to it.delay }
            assertEquals(-1, delays["b"])
            assertTrue(delays["c"]!! >= 0)
            // url-test now points at the member that answered.
            assertEquals("c", Clash.queryGroup("Auto", ProxySort.Default).now)
        }
    }
}
