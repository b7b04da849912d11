/*
 * The node picker of a profile: a bottom sheet with the profile's name, one button per group the
 * screen knows from the engine, and the nodes of the chosen group with their delays. A tap on a
 * node selects it, a long tap pings it, the ping button pings the profile's groups. The sheet
 * redraws while pings report, until it is dismissed.
 */
package com.github.kr328.clash.design

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.nemu.clashfest.clash.alpha.R

/**
 * Opens the picker for [profile] and tells the activity ([profilePickerOpened]). Groups come from
 * the engine's details ([proxyDetails]), so they show only for the active profile.
 */
fun MainDesign.openNodePicker(profile: Profile) {
    val sheet = BottomSheetProxyGroupsBinding.inflate(LayoutInflater.from(context))
    val dialog = BottomSheetDialog(context)
    dialog.setContentView(sheet.root)
    var shownGroup: String? = null
    val nodes = NodePickerAdapter(
        onSelect = { node -> shownGroup?.let { patchHomeProxyRequests.trySend(Triple(profile, it, node)) }; dialog.dismiss() },
        onPing = { node -> shownGroup?.let { proxyPingNodeRequests.trySend(Triple(profile, it, node)) } },
    )
    sheet.proxySheetNodesList.layoutManager = LinearLayoutManager(context)
    sheet.proxySheetNodesList.adapter = nodes
    sheet.proxySheetSubName.text = profile.name
    sheet.proxySheetPingButton.setText(R.string.proxy_sheet_ping)
    sheet.proxySheetEmpty.setText(R.string.proxy_sheet_empty)

    lateinit var render: () -> Unit
    render = {
        val groups = if (profile.active) proxyDetails.keys.toList() else emptyList()
        val group = shownGroup?.takeIf { it in groups } ?: groups.firstOrNull()
        shownGroup = group
        sheet.proxySheetGroupSegments.removeAllViews()
        groups.forEach { name ->
            sheet.proxySheetGroupSegments.addView(MaterialButton(context).apply {
                text = name
                isCheckable = true
                isChecked = name == group
                setOnClickListener { shownGroup = name; render() }
            })
        }
        val details = group?.let { proxyDetails[it] }
        nodes.rows = details?.proxies.orEmpty().map { proxy ->
            val mark = if (proxy.name == details?.now) "● " else ""
            "$mark${proxy.name}" to delayText(profile, proxy)
        }
        nodes.names = details?.proxies.orEmpty().map(Proxy::name)
        nodes.notifyDataSetChanged()
        sheet.proxySheetEmpty.visibility = if (nodes.rows.isEmpty()) View.VISIBLE else View.GONE
        val pinging = pingingProfileUuid == profile.uuid
        sheet.proxySheetPingProgress.visibility = if (pinging) View.VISIBLE else View.GONE
        sheet.proxySheetPingButton.isEnabled = !pinging
    }
    sheet.proxySheetPingButton.setOnClickListener {
        profilePingAllRequests.trySend(
            MainDesign.PingAllRequest(profile, shownGroup.orEmpty(), nodes.names, null)
        )
    }
    nodePickerRender = render
    dialog.setOnDismissListener { if (nodePickerRender === render) nodePickerRender = null }
    render()
    profilePickerOpened.trySend(profile)
    dialog.show()
}

/**
 * The delay of [proxy] as text: the engine's measure, else the one taken without the engine,
 * "…" while its ping is pending, empty when unknown.
 */
private fun MainDesign.delayText(profile: Profile, proxy: Proxy): String {
    val ms = proxy.delay.takeIf { it >= 0 } ?: standalonePingDelays["${profile.uuid}|${proxy.name}"]
    return when {
        proxy.name in pendingPingNodes -> "…"
        ms == null -> ""
        ms == Int.MAX_VALUE -> context.getString(R.string.proxy_sheet_timeout)
        else -> context.getString(R.string.proxy_sheet_delay_ms, ms)
    }
}

/** The node rows of the picker: name and delay; a tap selects, a long tap pings. */
private class NodePickerAdapter(
    private val onSelect: (String) -> Unit,
    private val onPing: (String) -> Unit,
) : RecyclerView.Adapter<NodePickerAdapter.Holder>() {
    /** A row's text view. */
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /** The rows shown: label and delay text. */
    var rows: List<Pair<String, String>> = emptyList()

    /** The node names of [rows], in the same order. */
    var names: List<String> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(TextView(parent.context).apply {
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (label, delay) = rows[position]
        val name = names[position]
        holder.text.text = if (delay.isEmpty()) label else "$label  $delay"
        holder.text.setOnClickListener { onSelect(name) }
        holder.text.setOnLongClickListener { onPing(name); true }
    }

    override fun getItemCount(): Int = rows.size
}
