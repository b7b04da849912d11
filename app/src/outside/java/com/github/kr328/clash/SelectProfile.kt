/*
 * Posts the profile selection, checks that the reply decodes, then reloads the cached profile list
 * and shows it.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionError
import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.design.CompanionRemoteDesign
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.ConnectionPool
import okio.Options

// Switch the active profile, then refetch the in-memory profiles cache and
// show the profiles section again.
suspend fun CompanionRemoteActivity.selectProfile(request: CompanionRemoteDesign.Request) {
    request as CompanionRemoteDesign.Request.SelectProfile
    val reply = client.request(
        "POST", "/v1/profiles/select",
        buildJsonObject {
            // An empty id sends an empty body with no id key.
            request.id.takeIf { it.isNotEmpty() }?.let { put("id", it) }
        },
    )
    try {
        // The value read here is discarded, so this only validates the reply. A
        // ControlDecodeException becomes CompanionError "bad_response", which stops the function
        // before the refetch.
        ConnectionPool(Options.asObject("body", reply)).reqStr("active")
    } catch (e: ControlDecodeException) {
        throw CompanionError("bad_response", e.message ?: "undecodable response")
    }
    refetchProfiles()
    showProfiles()
}
