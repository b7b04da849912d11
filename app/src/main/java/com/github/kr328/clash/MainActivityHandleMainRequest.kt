/*
 * Carries out a request from the main design: the power control through ClashToggleAction, the
 * mode control through ApplyRuleTunnelMode / patchTunnelMode, the About dialog, the import sheet,
 * the Profiles tab, the rules hub (Routing), the proxy chain and the screens that are built. Their
 * refreshes go to the dashboard's shared request channel, which runDashboard drains.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.MainDesign.Request
import kotlinx.coroutines.coroutineScope

internal suspend fun MainActivity.handleMainRequest(design: MainDesign, request: Request) = coroutineScope {
    val refresh = dashboard.refreshRequests
    val lastAt = dashboard.lastDashboardRefreshRequestAt
    val pending = dashboard.announcementRefreshPending
    when (request) {
        Request.ToggleStatus -> ClashToggleAction(this@handleMainRequest, design, lastAt, pending, refresh).run(this)
        Request.PatchModeRule -> ApplyRuleTunnelMode(this@handleMainRequest, design, lastAt, pending, refresh).run()
        Request.PatchModeGlobal -> dashboard.patchTunnelMode(design, TunnelState.Mode.Global) {
            scheduleDashboardRefresh(lastAt, pending, refresh)
        }
        Request.OpenAbout -> design.onOpenAbout?.invoke()
        Request.OpenNewProfile -> profileActions.showHomeImportSheet(design)
        Request.OpenProfiles -> design.selectMainTab(MainDesign.MainTab.Profiles)
        Request.OpenLogs -> startActivity(LogsActivity::class.intent)
        Request.OpenConnections -> startActivity(ConnectionsActivity::class.intent)
        Request.OpenRouting -> OpenRulesHub(this@handleMainRequest)()
        Request.OpenProxyChain -> startActivity(ProxyChainActivity::class.intent)
        Request.OpenSettings -> startActivity(SettingsActivity::class.intent)
        Request.OpenPerAppRouting -> startActivity(AccessControlActivity::class.intent)
        Request.OpenCompanion -> startActivity(CompanionActivity::class.intent)
        Request.OpenAppSettings -> startActivity(AppSettingsActivity::class.intent)
        Request.OpenThemeSettings -> startActivity(ThemeSettingsActivity::class.intent)
        else -> Unit
    }
}
