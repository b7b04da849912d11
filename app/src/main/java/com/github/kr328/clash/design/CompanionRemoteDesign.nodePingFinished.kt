/*
 * Marks one node's ping done on the main thread by removing its group-and-node pair from pending
 * nodes and re-rendering; without a picker, nothing happens.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CompanionRemoteDesign.nodePingFinished(group: String, node: String) = withContext(Dispatchers.Main) {
    picker?.let {
        it.pendingNodes.remove(group to node)
        it.render()
    }
}
