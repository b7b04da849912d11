/*
 * Sends the new name to the agent and, once that request returns, updates the cached agent record,
 * its stored copy and the displayed name.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.CompanionRemoteDesign.Request
import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Rename the paired agent, then store and show the new name locally. */
internal suspend fun CompanionRemoteActivity.renameRemote(request: Request.Rename) {
    val name = request.name
    client.request("POST", "/v1/rename", buildJsonObject { put("name", name) })
    // Local state changes only after the request returns, so if client.request throws, the old
    // name stays everywhere.
    agent = agent.copy(name = name)
    store.put(agent)
    remote.setName(name)
    remote.showToast(R.string.companion_renamed, ToastDuration.Short)
}
