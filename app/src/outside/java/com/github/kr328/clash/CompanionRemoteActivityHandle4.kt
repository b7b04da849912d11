package com.github.kr328.clash

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetch the proxy groups from the agent and open the node picker, marking the currently used proxy.
private suspend fun CompanionRemoteActivity.handle4() {
    val data = client.proxies()
    // The groups are kept so that later node selection can patch them without fetching again.
    groups = data.groups
    withContext(Dispatchers.Main) {
        remote.openNodePicker(
            groups = data.groups.map { it.toRemote() },
            activeNode = status?.summary?.proxy,
        )
    }
}
