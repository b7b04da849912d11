/*
 * The look of one node row of a picker sheet that is not tied to a profile: its name, protocol and
 * group line, and the selected check. The remote node picker binds its rows with these.
 */
package com.github.kr328.clash.design.adapter

import android.view.View
import android.widget.TextView
import com.github.kr328.clash.core.model.Proxy
import com.nemu.clashfest.clash.alpha.R

/**
 * How a node row is drawn: [muted] dims it, [statusLabelRes] (0 for none) replaces the group line,
 * [showSelectedCheck] shows the check mark by the row's selected state at once (a caller that
 * calls [showSelectedCheck] itself passes false).
 */
internal data class ProxyNodeRowAppearance(
    val muted: Boolean,
    val statusLabelRes: Int,
    val showSelectedCheck: Boolean,
)

/**
 * Shows [proxyName] of type [rowType] in [itemView], with [groupName] (and [failedCachePenalty],
 * when not empty) as the second line; a [testing] row reads as muted too.
 */
internal fun bindNodeRowAppearance(
    itemView: View,
    proxyName: String,
    rowType: Proxy.Type,
    failedCachePenalty: String,
    groupName: String,
    testing: Boolean,
    appearance: () -> ProxyNodeRowAppearance,
) {
    val look = appearance()
    val context = itemView.context
    itemView.findViewById<TextView>(R.id.proxy_title).text = proxyName
    itemView.findViewById<TextView>(R.id.proxy_subtitle).text = when {
        look.statusLabelRes != 0 -> context.getString(look.statusLabelRes)
        failedCachePenalty.isNotEmpty() -> "${displayGroupName(groupName)} · $failedCachePenalty"
        else -> displayGroupName(groupName)
    }
    applyProtoChip(itemView.findViewById(R.id.proxy_proto), rowType.name, context.getColor(R.color.delay_timeout))
    itemView.alpha = if (look.muted || testing) 0.6f else 1f
    if (look.showSelectedCheck) showSelectedCheck(itemView.findViewById(R.id.selected_check), itemView.isSelected)
}

/** Shows [check] for a [selected] row and keeps its place for the others. */
internal fun showSelectedCheck(check: View, selected: Boolean) {
    check.visibility = if (selected) View.VISIBLE else View.INVISIBLE
}
