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
import java.util.Date

class RequestHistoryAdapter : RecyclerView.Adapter<RequestHistoryAdapter.Holder>() {
    class Holder(val title: TextView, val summary: TextView, root: android.view.View) :
        RecyclerView.ViewHolder(root)

    /** The entries shown, oldest first. */
    var entries: List<RequestHistoryEntry> = emptyList()
        private set

    /** Replaces the rows with [entries]. */
    fun patch(entries: List<RequestHistoryEntry>) {
        this.entries = entries
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val root = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
        return Holder(root.findViewById(android.R.id.text1), root.findViewById(android.R.id.text2), root)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entry = entries[position]
        val time = DateFormat.getTimeFormat(holder.itemView.context).format(Date(entry.timestamp))
        holder.title.text = "${entry.host.ifEmpty { entry.destination }} · $time"
        holder.summary.text = listOf(entry.status, entry.network, entry.rule, entry.proxy)
            .filter { it.isNotEmpty() }.joinToString(" · ")
    }

    override fun getItemCount(): Int = entries.size
}
