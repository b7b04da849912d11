/*
 * Writes a desired mode into override 2 by querying it, replacing only the mode, then patching the
 * full object back.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

private fun applyDesiredModeOverride(manager: IClashManager, desired: TunnelState.Mode) {
    val current = manager.queryOverride(2)
    current.mode = desired
    manager.patchOverride(2, current)
}
