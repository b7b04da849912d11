/*
 * Reads one proxy's YAML from a profile and shows it in a dialog, or shows a localized placeholder
 * when the lookup returns null.
 */
package com.github.kr328.clash

import com.nemu.clashfest.clash.alpha.R
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ProxyYamlRequestAction(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
) {
    suspend operator fun invoke(request: Triple<com.github.kr328.clash.service.model.Profile, String, String>) {
        // Only the profile and proxy name are used; the middle string of the triple is ignored.
        val (profile, _, proxyName) = request
        scope.launch {
            val proxyYaml = withProfile {
                readProxyEntryYaml(profile.uuid, proxyName)
            } ?: activity.getString(R.string.proxy_yaml_missing)
            activity.profileActions.showProxyYamlDialog(proxyName, proxyYaml)
        }
    }
}
