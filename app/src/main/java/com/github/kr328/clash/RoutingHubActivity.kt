/*
 * The routing hub screen the dashboard's Routing entry opens: it starts the rules hub of the
 * active profile, the proxy chain screen or per-app routing, whichever card is tapped. A screen
 * the app does not carry is not started.
 */
package com.github.kr328.clash

import android.content.ComponentName
import android.content.Intent
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.design.RoutingHubDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.isActive

class RoutingHubActivity : BaseActivity<RoutingHubDesign>() {
    override suspend fun main() {
        val design = RoutingHubDesign(this)
        setContentDesign(design)

        while (isActive) {
            val request = design.requests.receive()
            val uuid = withProfile { openRulesHubUuid() }
            if (uuid == null && request != RoutingHubDesign.Request.OpenPerApp) {
                design.showToast(R.string.routing_hub_no_profile, ToastDuration.Short)
                continue
            }
            val target = when (request) {
                RoutingHubDesign.Request.OpenRules -> RulesHubActivity::class.intent
                RoutingHubDesign.Request.OpenProxyChain -> ProxyChainActivity::class.intent
                RoutingHubDesign.Request.OpenPerApp ->
                    Intent().setComponent(ComponentName(this, "com.github.kr328.clash.AccessControlActivity"))
            }
            uuid?.let { target.setUUID(it) }
            if (target.resolveActivity(packageManager) != null) startActivity(target)
        }
    }
}
