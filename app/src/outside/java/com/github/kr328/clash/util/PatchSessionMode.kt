/*
 * Returns an action that changes only the mode of the override in slot 2, leaving every other
 * field as it was read.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

internal fun patchSessionMode(mode: TunnelState.Mode): suspend (IClashManager) -> Unit {
    return { manager ->
        // Read the override in slot 2, set its mode and write it back
        manager.queryOverride(2).apply {
            this.mode = mode
        }.also {
            manager.patchOverride(2, it)
        }

        // The action yields Unit rather than the patched override object.
        Unit
    }
}
