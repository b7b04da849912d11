/*
 * Binds an editable list of TunnelEntry rows to RecyclerView items and writes each edit straight
 * back into the shared items list, calling onRowsChanged after every change. Each bind first
 * detaches the holder's previous watchers and listeners, then fills the views from the entry, then
 * attaches fresh handlers. Those handlers look up the row by bindingAdapterPosition when the event
 * fires instead of capturing position. The proxy dropdown reads proxyOptions only at bind time, so
 * rows bound before setProxyOptions keep the earlier list until they are rebound.
 */
package com.github.kr328.clash.design

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.service.util.TunnelEntry
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.nemu.clashfest.clash.alpha.R
import java.util.Locale

/**
 * items is mutated in place by the row handlers, so whoever owns the list sees every edit; each
 * change swaps in a copy() of the TunnelEntry.
 */
internal class TunnelEntryRowsAdapter(
    val items: ArrayList<TunnelEntry>,
    val onRowsChanged: () -> Unit,
) : RecyclerView.Adapter<TunnelEntryRowsAdapter.Holder>() {
    /**
     * Suggestions for the proxy field; while empty, the dropdown offers nothing.
     */
    private var proxyOptions: List<String> = emptyList()

    fun setProxyOptions(options: List<String>) {
        // Only stores the list and does not notify the adapter, so rows already on screen keep
        // their old suggestions until rebound.
        proxyOptions = options
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tunnel_entry, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entry = items[position]
        val context = holder.itemView.context

        // Detach the previous binding's watchers first; otherwise the setText calls below would
        // trigger them, rewriting items with trimmed text and calling onRowsChanged during
        // binding, and every rebind would stack another watcher on the recycled view.
        holder.addressWatcher?.let(holder.address::removeTextChangedListener)
        holder.targetWatcher?.let(holder.target::removeTextChangedListener)
        holder.proxyWatcher?.let(holder.proxy::removeTextChangedListener)
        // Clearing the checkbox listeners before isChecked is set keeps the programmatic state
        // change from reaching updateNetwork.
        holder.tcpListener?.let { holder.tcp.setOnCheckedChangeListener(null) }
        holder.udpListener?.let { holder.udp.setOnCheckedChangeListener(null) }

        // Titles are 1-based: position 0 shows as entry 1.
        holder.title.text = context.getString(R.string.tunnels_entry_title_fmt, position + 1)
        // Matching ignores case, so an entry holding "TCP" checks the box; updateNetwork later
        // stores it lowercase.
        holder.tcp.isChecked = entry.network.map { it.lowercase(Locale.ROOT) }.contains("tcp")
        holder.udp.isChecked = entry.network.map { it.lowercase(Locale.ROOT) }.contains("udp")
        holder.address.setText(entry.address)
        holder.target.setText(entry.target)
        holder.proxy.setAdapter(
            ArrayAdapter(
                context,
                android.R.layout.simple_dropdown_item_1line,
                proxyOptions,
            ),
        )
        // Passing false sets the saved proxy without filtering, so binding doesn't pop up the
        // dropdown.
        holder.proxy.setText(entry.proxy, false)

        // Position is read when the event fires because rows shift after removals; NO_POSITION
        // (-1) or a stale index falls outside items.indices and the event is dropped.
        holder.tcpListener = CompoundButton.OnCheckedChangeListener { _, checked ->
            val index = holder.bindingAdapterPosition
            if (index !in items.indices) return@OnCheckedChangeListener
            // The other box's current state is passed too, so both flags are rebuilt together:
            // unchecking tcp while udp is checked gives ["udp"].
            updateNetwork(index, checked, holder.udp.isChecked)
        }
        holder.udpListener = CompoundButton.OnCheckedChangeListener { _, checked ->
            val index = holder.bindingAdapterPosition
            if (index !in items.indices) return@OnCheckedChangeListener
            updateNetwork(index, holder.tcp.isChecked, checked)
        }
        // Forward to the handler currently stored on the holder
        holder.tcp.setOnCheckedChangeListener { button, checked ->
            holder.tcpListener?.onCheckedChanged(button, checked)
        }
        holder.udp.setOnCheckedChangeListener { button, checked ->
            holder.udpListener?.onCheckedChanged(button, checked)
        }
        holder.addressWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                val index = holder.bindingAdapterPosition
                if (index !in items.indices) return
                // Text is trimmed before storing, so typing " a " saves "a" while the field still
                // shows the spaces.
                items[index] = items[index].copy(address = editable?.toString()?.trim().orEmpty())
                onRowsChanged()
            }
        }.also(holder.address::addTextChangedListener)
        holder.targetWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                val index = holder.bindingAdapterPosition
                if (index !in items.indices) return
                items[index] = items[index].copy(target = editable?.toString()?.trim().orEmpty())
                onRowsChanged()
            }
        }.also(holder.target::addTextChangedListener)
        holder.proxyWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                val index = holder.bindingAdapterPosition
                if (index !in items.indices) return
                items[index] = items[index].copy(proxy = editable?.toString()?.trim().orEmpty())
                onRowsChanged()
            }
        }.also(holder.proxy::addTextChangedListener)
        holder.remove.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index !in items.indices) return@setOnClickListener
            // Rebinding every row renumbers the titles of the rows after the removed one.
            items.removeAt(index)
            notifyDataSetChanged()
            onRowsChanged()
        }
    }

    /**
     * Rebuilds the network list in the fixed order tcp, then udp; with both flags false it stores
     * an empty list. position must lie inside items.
     */
    fun updateNetwork(position: Int, tcp: Boolean, udp: Boolean) {
        items[position] = items[position].copy(
            network = buildList {
                if (tcp) {
                    add("tcp")
                }
                if (udp) {
                    add("udp")
                }
            },
        )
        onRowsChanged()
    }

    /**
     * The watcher and listener fields keep the handlers from the last bind so that the next bind
     * can remove them from the views.
     */
    internal class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.text_tunnel_entry_title)
        val remove: MaterialButton = view.findViewById(R.id.button_remove_tunnel_entry)
        val tcp: MaterialCheckBox = view.findViewById(R.id.check_tunnel_network_tcp)
        val udp: MaterialCheckBox = view.findViewById(R.id.check_tunnel_network_udp)
        val address: TextView = view.findViewById(R.id.edit_tunnel_entry_address)
        val target: TextView = view.findViewById(R.id.edit_tunnel_entry_target)
        val proxy: AutoCompleteTextView = view.findViewById(R.id.edit_tunnel_entry_proxy)
        var addressWatcher: TextWatcher? = null
        var targetWatcher: TextWatcher? = null
        var proxyWatcher: TextWatcher? = null
        var tcpListener: CompoundButton.OnCheckedChangeListener? = null
        var udpListener: CompoundButton.OnCheckedChangeListener? = null
    }
}
