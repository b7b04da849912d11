/*
 * Marks a group's ping done on the main thread by removing it from the picker's pinging groups and
 * re-rendering.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CompanionRemoteDesign.groupPingFinished(group: String) = withContext(Dispatchers.Main) {
    picker?.let {
        it.pingingGroups.remove(group)
        it.render()
    }
}
