/*
 * Asks the controller to select a profile and checks that the reply is well formed. Then it
 * reloads the profile list and shows it.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionError
import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.companion.protocol.ControlReader
import com.github.kr328.clash.companion.protocol.asObject
import com.github.kr328.clash.design.CompanionRemoteDesign.Request
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

internal suspend fun CompanionRemoteActivity.selectProfile(request: Request) {
    // An empty id is left out of the body; the reply must carry `active`.
    val reply = client.request(
        "POST",
        "/v1/profiles/select",
        buildJsonObject {
            (request as Request.SelectProfile).id.takeIf { it.isNotEmpty() }
                ?.let { put("id", JsonPrimitive(it)) }
        },
    )
    try {
        // The returned name is discarded; this call only checks that the reply has the expected
        // shape.
        ControlReader(asObject("body", reply)).reqStr("active")
    } catch (e: ControlDecodeException) {
        // Rethrown as CompanionError, so a malformed reply skips the refetch and the redisplay.
        throw CompanionError("bad_response", e.message ?: "undecodable response")
    }
    refetchProfiles()
    showProfiles()
}
