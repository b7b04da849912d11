/*
 * Returns an action that changes only the mode of the session override slot, leaving every other
 * field as it was read.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

internal fun patchSessionMode(mode: TunnelState.Mode): suspend (IClashManager) -> Unit {
    return { manager ->
        // Read the session override, set its mode and write it back
        manager.queryOverride(Clash.OverrideSlot.Session).apply {
            this.mode = mode
        }.also {
            manager.patchOverride(Clash.OverrideSlot.Session, it)
        }

        // The action yields Unit rather than the patched override object.
        Unit
    }
}
