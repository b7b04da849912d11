/*
 * Sets the agent's mode with a POST to /v1/mode, decodes the mode that the response reports,
 * stores it in modeState and redraws the overview. The stored mode comes from the response, not
 * from the request.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionError
import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.companion.protocol.ModeResponse
import com.github.kr328.clash.companion.protocol.ModeState
import com.github.kr328.clash.design.CompanionRemoteDesign
import okhttp3.ConnectionPool
import okhttp3.Cookie
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private suspend fun CompanionRemoteActivity.handle3(p: CompanionRemoteDesign.Request.SetMode) {
    val raw = client.request(
        "POST", "/v1/mode",
        buildJsonObject { put("mode", p.mode) },
    )
    // A ControlDecodeException is rethrown as a bad_response CompanionError, with fallback text
    // when the exception has no message.
    val newMode = try { ModeResponse(ConnectionPool(Cookie.asObject("body", raw)).reqStr("mode")).mode } catch (e: ControlDecodeException) {
        throw CompanionError("bad_response", e.message ?: "undecodable response")
    }
    // With no earlier state, the list of modes holds only the new mode.
    modeState = modeState?.copy(mode = newMode)
        ?: ModeState(mode = newMode, modes = listOf(newMode))
    renderOverview()
}
