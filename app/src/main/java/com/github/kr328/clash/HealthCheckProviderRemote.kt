/*
 * Asks the remote controller to health-check one provider by name over the slow client, and shows
 * a short done toast once the POST returns without throwing.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.CompanionRemoteDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun CompanionRemoteActivity.healthCheckProviderRemote(request: CompanionRemoteDesign.Request) {
    val client = client
    val healthRequest = request as CompanionRemoteDesign.Request.HealthCheckProvider
    client.request(
        "POST",
        "/v1/providers/healthcheck",
        buildJsonObject {
            // The kind is always "proxy", whatever the request carried.
            put("kind", "proxy")
            put("name", healthRequest.name)
        },
        client.slowClient,
    )
    remote.showToast(R.string.remote_done, ToastDuration.Short)
}
