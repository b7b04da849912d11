/*
 * Drops on the main thread every engine-less delay measured for one profile, before a new ping of
 * its nodes.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/** Forgets the standalone delays of the profile [uuid]. */
suspend fun MainDesign.clearStandalonePingForProfile(uuid: UUID) {
    withContext(Dispatchers.Main) {
        standalonePingDelays.keys.removeAll { it.startsWith("$uuid|") }
        nodePickerRender?.invoke()
    }
}
