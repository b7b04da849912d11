/*
 * Turns each settings request from the design into a launch of the matching settings screen, using
 * the owning SettingsActivity to start it. As an operator invoke, the handler is called like a
 * function with a Request.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.SettingsDesign.Request

class SettingsActivityRequestHandler(private val activity: SettingsActivity) {
    operator fun invoke(request: Request) {
        // Each branch starts the target activity from a plain class intent with no extras and
        // waits for no result.
        when (request) {
            Request.StartApp -> activity.startActivity(AppSettingsActivity::class.intent)
            Request.StartNetwork -> activity.startActivity(NetworkSettingsActivity::class.intent)
            Request.StartMetaFeatures ->
                activity.startActivity(MetaFeatureSettingsActivity::class.intent)
            Request.StartGeo -> activity.startActivity(GeoSettingsActivity::class.intent)
            Request.StartDnsHosts -> activity.startActivity(DnsHostsSettingsActivity::class.intent)
            Request.StartTunnels -> activity.startActivity(TunnelsSettingsActivity::class.intent)
            Request.StartOverride -> activity.startActivity(OverrideSettingsActivity::class.intent)
            Request.StartCompanion -> activity.startActivity(CompanionActivity::class.intent)
            // The cards whose screens are not part of the app yet start nothing.
            else -> Unit
        }
    }
}
