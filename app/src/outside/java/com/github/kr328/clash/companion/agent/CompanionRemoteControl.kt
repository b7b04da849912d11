package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.core.model.TunnelState

/**
 * Holds no state; its only member lives in the companion object so callers need no instance.
 */
class CompanionRemoteControl {

    companion object {
        /**
         * Maps a tunnel mode to its wire string: "global" for global mode, "rule" otherwise.
         */
        fun wireMode(mode: TunnelState.Mode): String {
            // Direct collapses to rule mode at the wire level.
            val effective = if (mode == TunnelState.Mode.Direct) TunnelState.Mode.Rule else mode
            // Only Global yields "global"; Rule, Direct and every other mode yield "rule".
            return if (effective == TunnelState.Mode.Global) "global" else "rule"
        }

    }
}
