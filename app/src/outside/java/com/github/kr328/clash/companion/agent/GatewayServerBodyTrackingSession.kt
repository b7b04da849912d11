/*
 * Lets a caller check whether the request body was read after the wrapper has passed through a
 * handler, while headers and parameters come straight from the wrapped session.
 */
package com.github.kr328.clash.companion.agent

import fi.iki.elonen.NanoHTTPD

/**
 * Wraps a session and records whether parseBody ran, i.e. whether the body was consumed.
 */
internal class BodyTrackingSession(
    private val inner: NanoHTTPD.HTTPSession,
) : NanoHTTPD.IHTTPSession {
    var bodyConsumed = false

    override fun getHeaders() = inner.headers

    override fun getParameters() = inner.parms

    override fun parseBody(files: HashMap<String, String>) {
        // The flag is set before delegating, so it stays true even if the inner parseBody throws.
        bodyConsumed = true
        inner.parseBody(files)
    }
}
