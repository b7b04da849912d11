/*
 * Sets the override's mode from a tunnel state by reading override 2, changing only its mode, and
 * patching the whole object back.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

private fun applyTunnelModeOverride(manager: IClashManager, state: TunnelState) {
    val current = manager.queryOverride(2)
    current.mode = state.mode
    manager.patchOverride(2, current)
}
