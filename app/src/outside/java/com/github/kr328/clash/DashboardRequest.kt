/*
 * Routes each dashboard request from the main design to one action. Suspend work (minimal or
 * standard mode, tunnel-mode patches, service toggling) is launched on uiScope, so the handler
 * returns without waiting for it. Sheets, the QR scanner, tab switches and activity starts run
 * inline. scheduleDashboardRefresh is handed to the launched work, or called directly after a
 * dark-mode change, so the dashboard redraws.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AppCompatDelegate

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.MainDesign.Request
import com.github.kr328.clash.design.model.DarkMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each launched branch runs in its own job on uiScope, so two quick requests, such as Direct then
 * Global, are not ordered against each other.
 */
private suspend fun MainActivity.handleDashboardRequest(
    request: Request,
    design: MainDesign,
    uiScope: CoroutineScope,
    scheduleDashboardRefresh: () -> Unit,
) {
    when (request) {
        Request.ApplyMinimalMode -> {
            uiScope.launch {
                applyMinimalMode()
            }
        }
        Request.ApplyStandardMode -> {
            uiScope.launch {
                applyStandardMode()
            }
        }
        Request.ApplyTunnelModeDirect -> {
            uiScope.launch {
                // The refresh callback goes down with the patch, which leaves the patch to decide
                // when the dashboard is refreshed.
                dashboard.patchTunnelMode(design, TunnelState.Mode.Direct, scheduleDashboardRefresh)
            }
        }
        Request.ApplyTunnelModeGlobal -> {
            uiScope.launch {
                dashboard.patchTunnelMode(design, TunnelState.Mode.Global, scheduleDashboardRefresh)
            }
        }
        Request.ApplyTunnelModeRule -> {
            uiScope.launch {
                dashboard.patchTunnelMode(design, TunnelState.Mode.Rule, scheduleDashboardRefresh)
            }
        }
        Request.ImportFromUrl -> {
            profileActions.showHomeImportSheet(design)
        }
        Request.ScanQrCode -> {
            scanLauncher.launch(null)
        }
        Request.ImportFromClipboard -> {
            profileActions.importFromClipboard(design)
        }
        Request.ToggleDarkMode -> {
            // Forced light switches to forced dark; any other mode switches to forced light.
            uiStore.darkMode = when (uiStore.darkMode) {
                DarkMode.ForceLight -> DarkMode.ForceDark
                else -> DarkMode.ForceLight
            }

            // The when is exhaustive, so a new DarkMode value must be mapped here. For example,
            // Auto becomes ForceLight, which maps to MODE_NIGHT_NO.
            val mode = when (uiStore.darkMode) {
                DarkMode.Auto -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                DarkMode.ForceLight -> AppCompatDelegate.MODE_NIGHT_NO
                DarkMode.ForceDark -> AppCompatDelegate.MODE_NIGHT_YES
            }

            // Setting the mode only when it differs avoids a needless global night-mode change,
            // which AppCompat applies to running activities.
            if (AppCompatDelegate.getDefaultNightMode() != mode) {
                AppCompatDelegate.setDefaultNightMode(mode)
            }

            // This runs after both the store and the night mode are updated, so the refresh sees
            // the new value.
            scheduleDashboardRefresh()
        }
        Request.OpenLogs ->
            startActivity(LogsActivity::class.intent)
        Request.OpenConnections ->
            startActivity(ConnectionsActivity::class.intent)
        Request.OpenConnectionAllowlist ->
            startActivity(SubscriptionIdentityActivity::class.intent)
        Request.OpenChainTopology ->
            startActivity(ProxyChainActivity::class.intent)
        Request.OpenDirectServices ->
            startActivity(AccessControlActivity::class.intent)
        Request.OpenProxies ->
            design.selectMainTab(MainDesign.MainTab.Profiles)
        Request.ToggleServiceMode -> {
            uiScope.launch {
                toggleService(design, scheduleDashboardRefresh)
            }
        }
        Request.OpenSettings ->
            startActivity(SettingsActivity::class.intent)
        Request.OpenAppearanceSettings ->
            startActivity(ThemeSettingsActivity::class.intent)
        Request.OpenAbout ->
            design.onOpenAbout?.invoke()
        Request.OpenCompanion ->
            startActivity(CompanionActivity::class.intent)
    }
}
