/*
 * The activity's side of the dashboard's profile list: a forced update of one profile, the
 * reading of the engine's group states the profile cards show, and whether a ping sweep of a
 * profile's groups is running (its results patch the groups themselves).
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.withClash

/** Updates [profile] now and reloads the dashboard. */
internal suspend fun MainActivity.forceUpdateProfile(design: MainDesign, profile: Profile) {
    ProfileOverflowMenuFetch(profileActions, design, profile).run()
}

/**
 * The engine's details of the groups named in [model], by name: empty while the engine does not
 * run, null when there is no model (nothing read yet, or the reading failed). A group the engine
 * cannot report is left out.
 */
internal suspend fun MainActivity.refreshProfileGroupStates(model: DashboardSharedModel?): Map<String, ProxyGroup>? {
    if (model == null) return null
    if (!model.running) return emptyMap()
    return model.proxyGroupNames.mapNotNull { name ->
        runCatching { withClash { queryProxyGroup(name, ProxySort.Default) } }.getOrNull()?.let { name to it }
    }.toMap()
}

/** True while the nodes of a profile are being pinged. */
internal val MainActivity.isProfileGroupBarSweepActive: Boolean
    get() = design?.pingingProfileUuid != null
