/*
 * The list of paired agents (the devices this one controls): a header and one row per agent with
 * its name and address; tapping a row hands the agent's device id to the activity. With no agent
 * paired a hint says how to pair.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.companion.controller.ControllerStore.PairedAgent
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding
import com.github.kr328.clash.design.preference.clickable
import com.github.kr328.clash.design.preference.preferenceScreen
import com.github.kr328.clash.design.preference.tips
import com.nemu.clashfest.clash.alpha.R

class CompanionControlDesign(
    context: Context,
    /** The agents listed, in the stored order. */
    val agents: List<PairedAgent>,
    /** Called with the device id of the agent tapped. */
    private val onAgentClick: (String) -> Unit,
) : Design<Unit>(context) {
    private val binding = DesignSettingsCommonBinding.inflate(LayoutInflater.from(context))

    override val root: View
        get() = binding.root

    init {
        binding.surface = surface
        binding.header.screenTitle.text = context.getString(R.string.companion_devices_title)

        val screen = preferenceScreen(context) {
            if (agents.isEmpty()) tips(R.string.companion_no_devices)
            for (agent in agents) {
                clickable(R.string.companion_devices_title, R.drawable.ic_baseline_swap_horiz) {
                    setTitle(agent.name)
                    setSummary("${agent.host}:${agent.port}")
                    clicked { onAgentClick(agent.deviceId) }
                }
            }
        }
        binding.content.addView(screen.root)
    }
}
