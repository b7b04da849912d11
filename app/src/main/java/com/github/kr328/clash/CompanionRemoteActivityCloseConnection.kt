/*
 * Sends a close request to the controller with an optional connection id, then switches to the
 * connections section. It then shows a toast with the number of connections the reply says were
 * closed.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionError
import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.companion.protocol.ControlReader
import com.github.kr328.clash.companion.protocol.asObject
import com.github.kr328.clash.design.CompanionRemoteDesign.Request
import com.github.kr328.clash.design.model.RemoteSection
import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Only a CloseConnection request is valid here; any other Request subtype fails the cast with
 * ClassCastException.
 */
internal suspend fun CompanionRemoteActivity.closeConnection(request: Request) {
    // A missing or empty id is left out of the body.
    val reply = client.request(
        "POST",
        "/v1/connections/close",
        buildJsonObject {
            (request as Request.CloseConnection).id?.takeIf { it.isNotEmpty() }
                ?.let { put("id", JsonPrimitive(it)) }
        },
    )
    val closed = try {
        // The reply must carry an integer `closed`, the count reported once the section is shown.
        ControlReader(asObject("body", reply)).reqInt("closed")
    } catch (e: ControlDecodeException) {
        // A malformed reply is rethrown as a CompanionError with code bad_response, so the section
        // switch and the toast are skipped.
        throw CompanionError("bad_response", e.message ?: "undecodable response")
    }
    showSection(RemoteSection.Connections)
    // The count both picks the plural form and fills the text, so 1 gives the singular wording and
    // 3 gives the plural one.
    remote.showToast(resources.getQuantityString(R.plurals.connections_closed, closed, closed), ToastDuration.Short)
}
