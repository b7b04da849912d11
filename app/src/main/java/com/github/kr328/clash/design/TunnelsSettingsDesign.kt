/*
 * The tunnels screen: the profile's tunnels as editable rows (network, local address, target,
 * proxy), a button that adds a row, a switch that keeps the app's tunnels across subscription
 * updates and a button that asks the activity to save them.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.service.util.TunnelEntry
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import com.nemu.clashfest.clash.alpha.R

class TunnelsSettingsDesign(context: Context) : Design<TunnelsSettingsDesign.Request>(context) {
    /** What the screen asks the activity for. */
    enum class Request {
        /** Write the rows (and the keep switch) into the profile. */
        Save,
    }

    /** The rows as edited; the adapter writes every edit into it. */
    val entries = ArrayList<TunnelEntry>()

    /** The rows' adapter. */
    internal val adapter = TunnelEntryRowsAdapter(entries) {}

    private val pad = (16 * context.resources.displayMetrics.density).toInt()

    /** Whether the app's tunnels are kept across subscription updates. */
    val managedSwitch = MaterialSwitch(context).apply {
        setText(R.string.tunnels_managed)
        setPadding(pad, 0, pad, 0)
    }

    val rootView: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(context).apply {
            setText(R.string.tunnels_settings)
            setTextAppearance(com.google.android.material.R.style.TextAppearance_Material3_TitleLarge)
            setPadding(pad, pad, pad, pad / 2)
        })
        addView(managedSwitch)
        addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@TunnelsSettingsDesign.adapter
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        addView(LinearLayout(context).apply {
            setPadding(pad, pad / 2, pad, pad / 2)
            addView(MaterialButton(context).apply {
                id = R.id.tunnels_add
                setText(R.string.tunnels_add)
                setOnClickListener { addEntry() }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(MaterialButton(context).apply {
                id = R.id.tunnels_save
                setText(R.string.tunnels_save)
                setOnClickListener { clicked(Request.Save) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        })
    }

    override val root: View
        get() = rootView

    /** Shows [rows] and offers [proxyNames] in their proxy fields. */
    fun setEntries(rows: List<TunnelEntry>, proxyNames: List<String>) {
        adapter.setProxyOptions(proxyNames)
        entries.clear()
        entries.addAll(rows)
        adapter.notifyDataSetChanged()
    }

    /** Appends an empty row (tcp and udp). */
    private fun addEntry() {
        entries.add(TunnelEntry())
        adapter.notifyItemInserted(entries.size - 1)
    }
}
