/*
 * Binds a node row of the proxy picker sheet (title, group line, protocol, delay, selected mark)
 * and chooses the row's node on a tap: activating the imported profile first when nothing runs. A
 * tap on the delay pings the node, a long tap on the row shows its YAML.
 */
package com.github.kr328.clash.design.adapter

import android.view.View
import android.widget.TextView
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID

class ProxyNodeRowBinder(@JvmField val adapter: ProfileAdapter) {
    /** Shows [row] of [profile] in [view]; with [showGroup] the group name is the subtitle. */
    fun bindProxyNodeRow(
        view: View,
        profile: Profile,
        row: ProxyPickerRow,
        showGroup: Boolean,
        onSelected: ProxyPickerSheetSelectionListener,
    ) {
        val context = view.context
        view.findViewById<TextView>(R.id.proxy_title).text = row.proxy.title.ifEmpty { row.proxy.name }
        view.findViewById<TextView>(R.id.proxy_subtitle).text =
            if (showGroup) displayGroupName(row.groupName) else row.provider.orEmpty()
        applyProtoChip(view.findViewById(R.id.proxy_proto), row.proxy.type.name, context.getColor(R.color.delay_timeout))
        val delay = view.findViewById<TextView>(R.id.proxy_delay)
        applyDelayStyle(view.findViewById(R.id.latency_capsule), view.findViewById(R.id.latency_dot), delay, row.delayMs, context)
        val tested = adapter.pingTestedAt.containsKey(profile.uuid)
        delay.text = when {
            row.delayMs in 0..Short.MAX_VALUE -> context.getString(R.string.proxy_sheet_delay_ms, row.delayMs)
            row.delayMs > Short.MAX_VALUE || tested -> context.getString(R.string.proxy_sheet_timeout)
            else -> ""
        }
        view.findViewById<View>(R.id.selected_check).visibility = if (row.selected) View.VISIBLE else View.INVISIBLE
        view.findViewById<View>(R.id.selected_bar).visibility = if (row.selected) View.VISIBLE else View.INVISIBLE
        view.isSelected = row.selected
        view.setOnClickListener { select(profile, row.groupName, row.proxy, onSelected) }
        view.findViewById<View>(R.id.latency_capsule).setOnClickListener { adapter.onPingNode(profile, row.groupName, row.proxy.name) }
        view.setOnLongClickListener { adapter.onProxyYaml(profile, row.groupName, row.proxy.name); true }
    }

    /**
     * Chooses [proxy] in [group] of [profile] when the engine holds the profile, when it is the
     * active imported one, or (activating it first) when it is imported and nothing is active;
     * returns whether the choice was taken.
     */
    fun select(profile: Profile, group: String, proxy: Proxy, onSelected: () -> Unit): Boolean {
        val active = adapter.clashRunning && adapter.selection.useEngineFor(profile)
        val willReAct = profile.imported && !adapter.clashRunning && adapter.activeProfileUuid == null
        val effectivelyActive = active || (profile.imported && profile.uuid == adapter.activeProfileUuid) || willReAct
        if (willReAct) adapter.onClicked(profile)
        if (!effectivelyActive) return false
        adapter.setPendingProxySelection(profile.uuid, group, proxy.name)
        onSelected()
        adapter.onProxyNodeSelected(profile, group, proxy.name)
        return true
    }

    companion object {
        /**
         * The delay of nested group [name] in profile [uuid]: that of its current node, -1 when
         * unknown or when the groups loop ([seen] holds the groups already walked).
         */
        @JvmStatic
        fun `nestedGroupDelay$resolve`(seen: LinkedHashSet<String>, binder: ProxyNodeRowBinder, uuid: UUID, name: String): Int {
            if (!seen.add(name)) return -1
            val group = binder.adapter.proxyDetails[name] ?: return -1
            val now = group.proxies.firstOrNull { it.name == group.now } ?: return -1
            return ProxyDelayLookup(binder, uuid, seen, 0).invoke(now) as Int
        }
    }
}
