/*
 * Lets a caller check whether the request body was read after the wrapper has passed through a
 * handler, while headers and parameters come straight from the wrapped session. The gateway
 * closes the connection after a response whose request body was left unread, so its bytes are
 * never taken for the next request on a kept-alive connection.
 */
package com.github.kr328.clash.companion.agent

import fi.iki.elonen.NanoHTTPD

/**
 * Wraps a session and records whether parseBody ran, i.e. whether the body was consumed.
 */
internal class BodyTrackingSession(
    private val inner: NanoHTTPD.IHTTPSession,
) : NanoHTTPD.IHTTPSession by inner {
    var bodyConsumed = false

    override fun parseBody(files: MutableMap<String, String>) {
        // The flag is set before delegating, so it stays true even if the inner parseBody throws.
        bodyConsumed = true
        inner.parseBody(files)
    }
}
