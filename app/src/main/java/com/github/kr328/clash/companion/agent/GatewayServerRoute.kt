/*
 * Binds an HTTP method and path to a handler, together with a capability name.
 */
package com.github.kr328.clash.companion.agent

import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response

internal class Route(
    val method: Method,
    val path: String,
    val capability: String,
    val handler: (IHTTPSession, PairingStore.Pairing) -> Response,
)
