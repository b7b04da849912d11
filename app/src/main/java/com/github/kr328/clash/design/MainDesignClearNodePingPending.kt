/*
 * Ends on the main thread the pending state of one node whose ping gave no result.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The node [name] is no longer waiting for a ping. */
suspend fun MainDesign.clearNodePingPending(name: String) {
    withContext(Dispatchers.Main) {
        if (pendingPingNodes.remove(name)) nodePickerRender?.invoke()
    }
}
