/*
 * The companion agent's mode switch and node selection: each checks its input against what the
 * device offers or what the engine reports, throws CompanionHooks errors when it refuses, and
 * answers with the state read back afterwards, not the value that was asked for.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.util.ChangeBus
import com.github.kr328.clash.util.TunnelModeApplier
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile

internal class CompanionRemoteControlSetMode(private val control: CompanionRemoteControl, private val mode: String) {
    suspend operator fun invoke(): String {
        // Only modes listed by offeredModes pass, and anything else is refused before any state
        // changes.
        if (mode !in control.offeredModes()) throw CompanionHooks.Refused("mode $mode is not offered on this device")
        // Any offered mode other than "global" maps to Rule, so an offered "rule" or any other
        // offered string lands on Rule.
        val target = if (mode == "global") TunnelState.Mode.Global else TunnelState.Mode.Rule
        TunnelModeApplier.apply(control.context, target, "companion", true)
        // The mode is read back and turned into its wire string, so the caller sees the mode that
        // took effect.
        return CompanionRemoteControl.wireMode(TunnelModeApplier.current(control.context, control.running()) ?: target)
    }
}

internal class CompanionRemoteControlSelectProxy(
    private val control: CompanionRemoteControl,
    private val group: String,
    private val node: String,
) {
    /**
     * The checks run in order: the engine must be present, the group must be visible under the
     * user's selectable-only filter, the node must be a member, the group must be a Selector, and
     * an active profile must exist before anything is written.
     */
    suspend operator fun invoke(): String {
        control.requireEngine()
        val store = UiStore(control.context)
        val visible = withClash { queryProxyGroupNames(store.proxyExcludeNotSelectable) }
        if (group !in visible) throw CompanionHooks.NotFound("unknown group: $group")
        val detail = withClash { queryProxyGroup(group, ProxySort.Default) }
        if (detail.proxies.none { it.name == node }) throw CompanionHooks.NotFound("unknown node: $node")
        if (detail.type != Proxy.Type.Selector) throw CompanionHooks.Refused("group $group is not selectable")
        val profile = control.activeProfile() ?: throw CompanionHooks.Refused("no active profile")
        // The engine is patched first; only an accepted choice is recorded against the active
        // profile's uuid and announced.
        val ok = withClash { patchSelector(group, node) }
        if (ok) {
            withProfile { rememberProxySelection(profile.uuid, group, node) }
            ChangeBus.emit(ChangeBus.Change.Proxies, true)
        }
        if (!ok) throw CompanionHooks.Refused("the engine refused $node in $group")
        // Report the selection the engine actually holds now.
        return withClash { queryProxyGroup(group, ProxySort.Default) }.now
    }
}
