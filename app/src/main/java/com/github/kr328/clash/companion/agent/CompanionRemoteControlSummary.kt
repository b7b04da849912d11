/*
 * Builds a status Summary for the companion, where every part is best-effort: a failure reading
 * the active profile or the current mode becomes null rather than an error. The current node is
 * looked up only when the engine runs and both profile and mode are known; otherwise it stays
 * null.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.companion.protocol.Summary
import com.github.kr328.clash.util.AboutVersions
import com.github.kr328.clash.util.TunnelModeApplier

internal class CompanionRemoteControlSummary(private val control: CompanionRemoteControl) {
    suspend operator fun invoke(): Summary {
        val running = control.running()
        val profile = runCatching { control.activeProfile() }.getOrNull()
        val mode = runCatching { TunnelModeApplier.current(control.context, running) }.getOrNull()
        val node = if (running && profile != null && mode != null) {
            runCatching { control.currentNode(profile, mode) }.getOrNull()
        } else {
            null
        }
        return Summary(
            mode?.let(CompanionRemoteControl.Companion::wireMode),
            profile?.name,
            node,
            AboutVersions.appSemver,
            AboutVersions.coreTag,
        )
    }
}
