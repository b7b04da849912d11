/*
 * Fetches the agent's proxy groups and caches them in groups for later selection updates. Then it
 * opens the picker with the last status summary's proxy, which is null when there is no status or
 * summary.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.openNodePicker

/**
 * Load the agent's proxy groups and open the node picker on them, along with
 * the proxy from the last known status summary.
 */
internal suspend fun CompanionRemoteActivity.openNodePickerRemote() {
    val fetched = client.proxies().groups.also { groups = it }
    remote.openNodePicker(
        fetched.map { it.toRemote() },
        status?.summary?.proxy,
    )
}
