/*
 * Applies one capability snapshot to `CompanionRemoteDesign`, toggling controls and storing the
 * node and profile flags that other actions read later, such as `canUpdateProfiles`. The section
 * chip row is rebuilt only when the section list actually changes. After a rebuild, a chip
 * listener maps the checked chip back to its `RemoteSection` and passes it to `selectSection`.
 */
package com.github.kr328.clash.design

import android.view.View

import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.github.kr328.clash.design.model.RemoteSection
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.nemu.clashfest.clash.alpha.R

class SetCapabilitiesAction(
    private val design: CompanionRemoteDesign,
    private val power: Boolean,
    private val mode: Boolean,
    private val nodes: Boolean,
    private val select: Boolean,
    private val ping: Boolean,
    private val profileUpdate: Boolean,
    private val sections: List<RemoteSection>,
    private val traffic: Boolean,
) : () -> Unit {
    override fun invoke() = with(design) {
        binding.remotePower.isEnabled = power
        // The mode row and its divider are shown or hidden together.
        binding.remoteModeRow.isVisible = mode
        binding.remoteModeDivider.isVisible = mode
        hasNodes = nodes
        canSelectNodes = select
        canPingNodes = ping
        canUpdateProfiles = profileUpdate
        // Uses `isInvisible`, not `isGone`, so the chevron keeps its layout space when nodes are
        // unsupported.
        binding.remoteNodeChevron.isInvisible = !nodes
        binding.remoteProfileChevron.isVisible = RemoteSection.Profiles in this@SetCapabilitiesAction.sections
        // This only ever hides the speed view; a later `true` does not show it again here.
        if (!traffic) binding.remoteSpeed.isGone = true
        // Compares lists by equality, so an identical list arriving again leaves the existing
        // chips and selection alone.
        if (this.sections != this@SetCapabilitiesAction.sections) {
            this.sections = this@SetCapabilitiesAction.sections
            // The listener is detached before the chips are removed, so the teardown cannot
            // trigger `selectSection`.
            binding.remoteSections.setOnCheckedStateChangeListener(null)
            binding.remoteSections.removeAllViews()
            val empty = this.sections.isEmpty()
            binding.remoteSectionsScroll.isVisible = !empty
            binding.remoteSectionBar.isVisible = !empty
            binding.remoteSectionCard.isVisible = !empty
            binding.remoteSectionEmpty.isGone = true
            // With no sections, the method returns before the listener is set again, so the chip
            // group stays without a listener.
            if (empty) {
                currentSection = null
                return@with
            }
            for (section in this.sections) {
                binding.remoteSections.addView(Chip(context).apply {
                    setChipDrawable(
                        ChipDrawable.createFromAttributes(context, null, 0, R.style.Widget_Material3_Chip_Filter)
                    )
                    id = View.generateViewId()
                    tag = section
                    text = context.getString(
                        when (section) {
                            RemoteSection.Profiles -> R.string.remote_section_profiles
                            RemoteSection.Providers -> R.string.remote_section_providers
                            RemoteSection.Connections -> R.string.remote_section_connections
                            RemoteSection.Settings -> R.string.remote_section_settings
                            RemoteSection.Actions -> R.string.remote_section_actions
                        }
                    )
                    isCheckable = true
                    isCheckedIconVisible = false
                })
            }
            // The first checked chip id is looked up among the chips, and its tag is cast back to
            // a section; if nothing is checked, nothing is selected.
            binding.remoteSections.setOnCheckedStateChangeListener { _, checked ->
                val section = checked.firstOrNull()?.let { id ->
                    binding.remoteSections.children
                        .firstOrNull { it.id == id }
                        ?.tag as? RemoteSection
                }
                section?.let { selectSection(it) }
            }
            // This keeps the previous section if it still exists, and otherwise uses the first
            // one. For example, with a current section of Settings and a new list of [Profiles,
            // Connections], Profiles is chosen.
            val restore = currentSection?.takeIf { it in this.sections } ?: this.sections.first()
            // The current section is cleared first, so `selectSection` starts from no current
            // section.
            currentSection = null
            selectSection(restore)
        }
    }
}
