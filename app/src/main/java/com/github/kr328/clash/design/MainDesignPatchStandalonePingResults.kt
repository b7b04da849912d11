/*
 * Stores on the main thread the delays measured without the engine for nodes of one profile; a
 * node with a result is no longer pending.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/** Records [results] (node name to ms) for the profile [uuid] and redraws the open picker. */
suspend fun MainDesign.patchStandalonePingResults(uuid: UUID, results: Map<String, Int>) {
    withContext(Dispatchers.Main) {
        results.forEach { (name, ms) -> standalonePingDelays["$uuid|$name"] = ms }
        pendingPingNodes.removeAll(results.keys)
        nodePickerRender?.invoke()
    }
}
