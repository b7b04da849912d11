package com.github.kr328.clash

import com.github.kr328.clash.design.CompanionRemoteDesign.Request.Rename
import com.github.kr328.clash.design.ui.ToastDuration
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Renames the bound agent remotely, then persists the new name locally and shows it in the design.
internal suspend fun CompanionRemoteActivity.handle24(request: Rename) {
    // The local name changes only after this request returns, so a failed request leaves the
    // stored agent and the design untouched.
    client.request(
        "POST", "/v1/rename",
        buildJsonObject { put("name", request.name) },
    )
    agent = agent.copy(name = request.name)
    // The renamed agent is persisted before the design is updated, so the stored name matches what
    // is shown.
    store.put(agent)
    withContext(Dispatchers.Main) { remote.setName(request.name) }
    remote.showToast(R.string.companion_renamed, ToastDuration.Short)
}
