/*
 * Posts the requested mode to the agent and stores the mode the agent reports back in modeState,
 * then re-renders the overview. The reply must decode before any state changes.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionError
import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.companion.protocol.ControlReader
import com.github.kr328.clash.companion.protocol.ModeResponse
import com.github.kr328.clash.companion.protocol.ModeState
import com.github.kr328.clash.companion.protocol.asObject
import com.github.kr328.clash.design.CompanionRemoteDesign.Request
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Switch the agent's proxy mode. The mode in the agent's response, not the
 * requested one, becomes the local state.
 */
internal suspend fun CompanionRemoteActivity.setModeRemote(request: Request.SetMode) {
    val mode = request.mode
    val body = client.request("POST", "/v1/mode", buildJsonObject { put("mode", mode) })
    val response = try {
        // The response body is read as an object that must hold a "mode" string. A decoding
        // failure becomes a bad_response CompanionError carrying the decoder's message, or a
        // fallback text when the message is null.
        ModeResponse(ControlReader(asObject("body", body)).reqStr("mode"))
    } catch (e: ControlDecodeException) {
        throw CompanionError("bad_response", e.message ?: "undecodable response")
    }

    // If modeState is set, only its mode is replaced. With no earlier state, a new one is built
    // with a one-element list of the reported mode, e.g. a reply of "rule" gives ModeState("rule",
    // listOf("rule")).
    modeState = modeState?.copy(mode = response.mode) ?: ModeState(response.mode, listOf(response.mode))

    // Re-render the overview so it shows the new mode.
    renderOverview()
}
