/*
 * Works out the TUN stack for the active profile. It pairs the profile's normalized network stack
 * with TunStackResolver's result for the given setting, that stack, and the profile's config.yaml
 * text.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.NetworkSettingsActivity
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.TunStackResolver
import com.github.kr328.clash.service.util.importedDir
import java.io.File

fun resolveTunStack(
    store: ServiceStore,
    setting: String,
    activity: NetworkSettingsActivity,
): Pair<String?, String> {
    // With no active profile, both profileStack and configYaml are null and the resolver gets only
    // the setting.
    val uuid = store.activeProfile
    // The active profile's own config.yaml feeds the resolution; a failed read
    // counts as no config.
    val profileStack = uuid?.let(store::subscriptionNetworkStackFor)
    val configYaml = uuid?.let { u ->
        runCatching {
            java.io.File(java.io.File(activity.importedDir, u.toString()), "config.yaml").readText()
        }.getOrNull()
    }
    // Only the first element is normalized. For example, " GVisor " becomes "gvisor", while the
    // resolver still receives the raw value.
    val cfgStack = profileStack?.trim()?.lowercase()
    return cfgStack to TunStackResolver.resolve(setting, profileStack, configYaml)
}
