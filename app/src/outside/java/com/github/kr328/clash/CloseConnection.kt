/*
 * Asks the host to close one connection or all of them, validates the reply, then shows the
 * Connections section again.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionError
import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.design.CompanionRemoteDesign
import com.github.kr328.clash.design.model.RemoteSection
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.ConnectionPool
import okio.Options

// Close one (id != null) or every (id == null) active connection on the
// host, then show the Connections section again.
suspend fun CompanionRemoteActivity.closeConnection(request: CompanionRemoteDesign.Request) {
    // Example: an id of "" or null both post an empty object, while the id "a" posts {"id":"a"}.
    val id = (request as CompanionRemoteDesign.Request.CloseConnection).id
    val reply = client.request(
        "POST", "/v1/connections/close",
        buildJsonObject {
            // No "id" key means "all"; an empty id is sent the same way as null.
            id?.takeIf { it.isNotEmpty() }?.let { put("id", it) }
        },
    )
    try {
        // The integer read under "closed" is discarded. A decode failure becomes CompanionError
        // "bad_response", so the section is not shown again.
        ConnectionPool(Options.asObject("body", reply)).reqInt("closed")
    } catch (e: ControlDecodeException) {
        throw CompanionError("bad_response", e.message ?: "undecodable response")
    }
    showSection(RemoteSection.Connections)
}
