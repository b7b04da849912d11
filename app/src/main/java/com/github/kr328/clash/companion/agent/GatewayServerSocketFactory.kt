/*
 * The companion gateway's listening socket: NanoHTTPD asks this factory for its server socket,
 * which comes from the SSL context built on the agent's TLS identity, so every connection to the
 * gateway is HTTPS.
 */
package com.github.kr328.clash.companion.agent

import fi.iki.elonen.NanoHTTPD
import java.io.IOException
import java.net.ServerSocket
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLServerSocketFactory

/** Hands NanoHTTPD TLS server sockets from [factory]. */
internal class GatewayServerSocketFactory(private val factory: SSLServerSocketFactory) : NanoHTTPD.ServerSocketFactory {
    /**
     * Creates the listening socket for NanoHTTPD from the SSL factory. The
     * socket comes back unbound, with every supported protocol enabled, server mode set, and
     * client certificates neither requested nor required.
     */
    @Throws(IOException::class)
    override fun create(): ServerSocket {
        val socket = factory
            .createServerSocket() as SSLServerSocket
        socket.enabledProtocols = socket.supportedProtocols
        socket.useClientMode = false
        socket.wantClientAuth = false
        socket.needClientAuth = false
        return socket
    }
}
