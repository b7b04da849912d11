/*
 * Pushes one overview snapshot into the remote screen: power, available modes and the current
 * mode, profile text, and the current node with its flag.
 */
package com.github.kr328.clash.design

import androidx.core.view.isVisible

import com.github.kr328.clash.design.model.RemoteOverview
import com.github.kr328.clash.design.util.FlagParser
import com.nemu.clashfest.clash.alpha.R

class SetOverviewAction(
    private val design: CompanionRemoteDesign,
    private val overview: RemoteOverview,
) : () -> Unit {
    override fun invoke() = with(design) {
        applyPower(overview.power)
        val modes = overview.modes
        this.modes = modes
        // `bindingMode` is true only while the mode segment is changed from code below.
        bindingMode = true
        binding.remoteModeRule.isVisible = "rule" in this.modes
        binding.remoteModeGlobal.isVisible = "global" in this.modes
        binding.remoteModeDirect.isVisible = "direct" in this.modes
        // A mode outside rule, global and direct leaves no segment checked.
        when (overview.mode) {
            "rule" -> binding.remoteModeSegment.check(R.id.remote_mode_rule)
            "global" -> binding.remoteModeSegment.check(R.id.remote_mode_global)
            "direct" -> binding.remoteModeSegment.check(R.id.remote_mode_direct)
            else -> binding.remoteModeSegment.clearChecked()
        }
        bindingMode = false
        binding.remoteProfileValue.text =
            overview.profileName?.takeIf { it.isNotBlank() } ?: context.getString(R.string.not_selected)
        binding.remoteProfileMeta.text = overview.profileMeta ?: ""
        binding.remoteProfileMeta.isVisible = !overview.profileMeta.isNullOrBlank()
        // This depends on `canUpdateProfiles` as last set by `SetCapabilitiesAction`.
        binding.remoteProfileUpdate.isVisible = overview.profileUpdatable && canUpdateProfiles

        val node = overview.node
        val flag = FlagParser.parse(node)
        // When a flag is found, its emoji and any leading separators are removed. For example, the
        // emoji followed by " | Tokyo" becomes "Tokyo". If nothing is left, the raw name is kept.
        val stripped = node?.let { raw ->
            if (flag == null) return@let raw
            raw.removePrefix(flag.emoji).trimStart(' ', '|', '-', '_', '.', ':').ifBlank { raw }
        }
        // A null or blank node shows the choose-node prompt instead.
        binding.remoteNodeValue.text = stripped?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.main_node_choose)
        bindNode(flag, binding.remoteNodeFlag, binding.remoteNodeFlagEmoji)
    }
}
