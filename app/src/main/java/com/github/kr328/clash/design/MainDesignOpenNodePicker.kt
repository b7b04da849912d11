/*
 * Opens the node picker of a profile: the proxy picker sheet (ProxyPickerSheet) over the profile
 * list's adapter, which is handed what the screen knows (the engine's groups, delays measured
 * without it, the ping in progress) and sends node choices, pings and shown groups back as
 * requests (through the callbacks bindProfileCards gave it), and keeps its group layout in
 * [MainDesign.uiStore]. The sheet is told to redraw whenever pings report.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.adapter.ProxyPickerSheet
import com.github.kr328.clash.service.model.Profile
import java.util.UUID

/**
 * Opens the picker for [profile] and tells the activity ([profilePickerOpened]). Groups come from
 * the engine's details ([proxyDetails]), so they show only for the active profile.
 */
fun MainDesign.openNodePicker(profile: Profile) {
    val adapter = profileAdapter
    adapter.proxyDetails = proxyDetails
    adapter.standalonePingDelays = standalonePingDelays
    adapter.clashRunning = clashRunningState
    adapter.pingingProfileUuid = pingingProfileUuid
    // The group layout chosen in the sheet is kept across restarts.
    adapter.readProxyGroupLayout = { uiStore.proxyGroupLayout }
    adapter.writeProxyGroupLayout = { uiStore.proxyGroupLayout = it }
    // A ping (or start) already running when the sheet opens ends like one that starts later.
    var pinged: UUID? = pingingProfileUuid
    nodePickerRender = {
        // A ping that ended is remembered as the profile's last test; one the sheet asked for
        // stays marked until it starts.
        pingingProfileUuid?.let { pinged = it; adapter.pingingProfileUuid = it }
        if (pingingProfileUuid == null) pinged?.let {
            adapter.pingTestedAt[it] = System.currentTimeMillis()
            adapter.pingingProfileUuid = null
            pinged = null
        }
        adapter.clashRunning = clashRunningState
        adapter.sheetDelayPatcher?.invoke()
        adapter.sheetDetailsRefresher?.invoke()
    }
    val groups = if (profile.active) proxyDetails.keys.toList() else emptyList()
    ProxyPickerSheet(context, adapter).showProxySheet(profile, groups)
    profilePickerOpened.trySend(profile)
}
