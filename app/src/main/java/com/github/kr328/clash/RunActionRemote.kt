/*
 * Runs a named action on the remote controller by POSTing its id over the slow client, then shows
 * a short done toast after the call returns.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.CompanionRemoteDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun CompanionRemoteActivity.runActionRemote(request: CompanionRemoteDesign.Request) {
    val client = client
    val actionRequest = request as CompanionRemoteDesign.Request.RunAction
    client.request(
        "POST",
        "/v1/actions",
        buildJsonObject {
            // The request's id is sent under the JSON key "action".
            put("action", actionRequest.id)
        },
        client.slowClient,
    )
    remote.showToast(R.string.remote_done, ToastDuration.Short)
}
