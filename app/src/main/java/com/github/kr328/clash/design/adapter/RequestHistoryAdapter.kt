/*
 * The rows of the request history: one per request, its host and when it was first seen, then
 * its status, network, rule and proxy.
 */
package com.github.kr328.clash.design.adapter

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.service.model.RequestHistoryEntry
import com.nemu.clashfest.clash.alpha.R
import java.util.Date

class RequestHistoryAdapter : RecyclerView.Adapter<RequestHistoryAdapter.Holder>() {
    /** One row of adapter_request_history_row: host, details, route, destination and status. */
    class Holder(root: android.view.View) : RecyclerView.ViewHolder(root) {
        val title: TextView = root.findViewById(R.id.request_history_title)
        val subtitle: TextView = root.findViewById(R.id.request_history_subtitle)
        val route: TextView = root.findViewById(R.id.request_history_route)
        val meta: TextView = root.findViewById(R.id.request_history_meta)
        val status: TextView = root.findViewById(R.id.request_history_status)
    }

    /** The entries shown, oldest first. */
    var entries: List<RequestHistoryEntry> = emptyList()
        private set

    /** Replaces the rows with [entries]. */
    fun patch(entries: List<RequestHistoryEntry>) {
        this.entries = entries
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_request_history_row, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entry = entries[position]
        val time = DateFormat.getTimeFormat(holder.itemView.context).format(Date(entry.timestamp))
        holder.title.text = "${entry.host.ifEmpty { entry.destination }} · $time"
        holder.subtitle.text = listOf(entry.status, entry.network, entry.rule, entry.proxy)
            .filter { it.isNotEmpty() }.joinToString(" · ")
    }

    override fun getItemCount(): Int = entries.size
}
