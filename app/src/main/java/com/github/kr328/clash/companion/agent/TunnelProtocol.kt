/*
 * The tunnel mode's name on the companion wire.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.core.model.TunnelState

internal object TunnelProtocol {
    /** "rule", "global" or "direct" for [mode]. */
    fun resolveMode(mode: TunnelState.Mode): String = mode.name.lowercase()
}
