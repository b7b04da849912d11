/*
 * Small private wrappers, each forwarding to a single CompanionRemoteActivity call: rendering the
 * overview, showing the Settings section, or refetching the proxies or the shown section.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.model.RemoteSection

private suspend fun CompanionRemoteActivity.renderOverviewSection() {
    renderOverview()
}

private suspend fun CompanionRemoteActivity.showSettingsSection() {
    showSection(RemoteSection.Settings)
}

private suspend fun CompanionRemoteActivity.showSettingsSectionAgain() {
    showSection(RemoteSection.Settings)
}

private suspend fun CompanionRemoteActivity.refetchProxiesSection() {
    refetchProxies()
}

private suspend fun CompanionRemoteActivity.refetchShownSection() {
    refetchShown()
}
