/*
 * Sends a provider update to the remote controller as a POST with the request's kind and name over
 * the slow client, then confirms with a short toast and shows the Providers section.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.CompanionRemoteDesign
import com.github.kr328.clash.design.model.RemoteSection
import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun CompanionRemoteActivity.updateProviderRemote(request: CompanionRemoteDesign.Request) {
    val client = client
    // Only an UpdateProvider request is accepted here; any other subtype fails this cast with a
    // ClassCastException.
    val providerRequest = request as CompanionRemoteDesign.Request.UpdateProvider
    client.request(
        "POST",
        "/v1/providers/update",
        buildJsonObject {
            put("kind", providerRequest.kind)
            put("name", providerRequest.name)
        },
        client.slowClient,
    )
    remote.showToast(R.string.remote_done, ToastDuration.Short)
    showSection(RemoteSection.Providers)
}
