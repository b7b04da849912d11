/*
 * The rows of the connections screen: one per open connection, showing its host and port, the
 * network, rule and proxy chain, with a button that asks to close it.
 */
package com.github.kr328.clash.design.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.model.ConnectionTracker
import com.google.android.material.button.MaterialButton
import com.nemu.clashfest.clash.alpha.R

class ConnectionsAdapter(
    /** Called with the id of the connection whose close button was pressed. */
    private val onClose: (String) -> Unit,
) : RecyclerView.Adapter<ConnectionsAdapter.Holder>() {
    class Holder(root: View) : RecyclerView.ViewHolder(root) {
        val title: TextView = root.findViewById(R.id.connection_title)
        val summary: TextView = root.findViewById(R.id.connection_summary)
        val close: MaterialButton = root.findViewById(R.id.connection_close)
    }

    /** The connections shown. */
    var connections: List<ConnectionTracker> = emptyList()
        private set

    /** Replaces the rows with [connections]. */
    fun patch(connections: List<ConnectionTracker>) {
        this.connections = connections
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_connection, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val connection = connections[position]
        val meta = connection.metadata
        val host = meta?.host?.ifEmpty { meta.destinationIP }.orEmpty()
        holder.title.text = if (meta?.destinationPort.isNullOrEmpty()) host else "$host:${meta!!.destinationPort}"
        holder.summary.text = listOf(
            meta?.network.orEmpty(),
            connection.rule,
            connection.chains.joinToString(" → "),
        ).filter { it.isNotEmpty() }.joinToString(" · ")
        holder.close.setOnClickListener { onClose(connection.id) }
    }

    override fun getItemCount(): Int = connections.size
}
