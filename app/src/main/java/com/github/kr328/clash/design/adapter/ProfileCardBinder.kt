/*
 * The proxy groups of an expanded profile card: one block per group of the engine (its name and
 * chosen node; a tap expands it to the row of its nodes, a tap on a node chooses it). On a
 * television the D-pad moves from a block into its nodes and past them (ProfileCardTvFocus.kt).
 */
package com.github.kr328.clash.design.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.github.kr328.clash.design.databinding.AdapterProfileBinding
import com.github.kr328.clash.design.util.isTelevision
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID

class ProfileCardBinder(@JvmField val adapter: ProfileAdapter) {
    /** The expanded groups of each profile's card. */
    val expandedGroups: MutableMap<UUID, MutableSet<String>> = mutableMapOf()

    /** Called with the card's profile when its expand control (the chevron) is tapped. */
    var onExpand: (Profile) -> Unit = {}

    /** Called with the card's profile when its server button is tapped. */
    var onServer: (Profile) -> Unit = {}

    /**
     * Binds the expand controls of [profile]'s card and, when the card is [expanded], one block per
     * group of the profile in its group accordion; a collapsed card shows none.
     */
    fun bindCard(binding: AdapterProfileBinding, profile: Profile, expanded: Boolean) {
        binding.chevronView.setOnClickListener { onExpand(profile) }
        binding.serverButton.setOnClickListener { onServer(profile) }
        val accordion = binding.proxyGroupsAccordion
        accordion.removeAllViews()
        val groups = if (expanded) adapter.selection.effectiveGroupsForProfile(profile) else emptyList()
        binding.proxyExpandPanel.visibility = if (groups.isEmpty()) View.GONE else View.VISIBLE
        val open = expandedGroups.getOrPut(profile.uuid) { mutableSetOf() }
        val inflater = LayoutInflater.from(accordion.context)
        for (index in groups.indices) {
            val block = inflater.inflate(R.layout.item_profile_card_group, accordion, false)
            accordion.addView(block)
            bindGroupBlock(block, profile, groups, index, open)
        }
    }

    /**
     * Binds [view], the block of group [index] of [groups] in [profile]'s card: its name, its chosen
     * node, and its nodes when the group is in [expanded] (the mutable set a tap toggles).
     */
    fun bindGroupBlock(view: View, profile: Profile, groups: List<String>, index: Int, expanded: Set<String>) {
        val name = groups[index]
        val group = adapter.proxyDetails[name]
        val chosen = adapter.pendingProxySelections["${profile.uuid}|$name"] ?: group?.now.orEmpty()
        view.findViewById<TextView>(R.id.card_group_name).text = name
        view.findViewById<TextView>(R.id.card_group_now).text = chosen
        view.setOnClickListener(GroupBlockToggleListener(expanded, name, this, profile, view, groups, index))
        val nodes = view.findViewById<LinearLayout>(R.id.card_group_nodes)
        nodes.removeAllViews()
        val open = name in expanded
        (nodes.parent as View).visibility = if (open) View.VISIBLE else View.GONE
        if (!open || group == null) return
        group.proxies.forEachIndexed { i, proxy ->
            val node = LayoutInflater.from(view.context).inflate(R.layout.item_profile_card_node, nodes, false) as TextView
            node.text = proxy.title.ifEmpty { proxy.name }
            node.isSelected = proxy.name == chosen
            node.setOnClickListener(ChildSelectListener(node, nodes, i, { _, value ->
                adapter.setPendingProxySelection(profile.uuid, name, value)
                adapter.onProxyNodeSelected(profile, name, value)
                view.findViewById<TextView>(R.id.card_group_now).text = value
            }, proxy.name))
            nodes.addView(node)
        }
        if (view.context.isTelevision()) {
            installProfileCardTvFocus(view.parent as LinearLayout, view as LinearLayout, nodes)
        }
    }
}
