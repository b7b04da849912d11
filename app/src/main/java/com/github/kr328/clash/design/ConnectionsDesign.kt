/*
 * The connections screen: how many connections are open, the bytes sent and received since the
 * engine started, the open connections (each can be closed) narrowed by the search text and the
 * network filter, and buttons to close them all and to open the logs or the request history.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.kr328.clash.core.model.ConnectionTracker
import com.github.kr328.clash.core.model.ConnectionsSnapshot
import com.github.kr328.clash.design.adapter.ConnectionsAdapter
import com.github.kr328.clash.design.databinding.DesignConnectionsBinding
import com.nemu.clashfest.clash.alpha.R

class ConnectionsDesign(context: Context) : Design<ConnectionsDesign.Request>(context) {
    /** What the screen's buttons ask for. */
    sealed class Request {
        /** Close every open connection (after confirmation). */
        object CloseAll : Request()

        /** Close the connection with [id]. */
        data class Close(val id: String) : Request()

        /** Open the saved logs. */
        object OpenLogs : Request()

        /** Open the request history. */
        object OpenRequestHistory : Request()
    }

    /** The screen's views. */
    val binding = DesignConnectionsBinding.inflate(LayoutInflater.from(context))

    /** The rows of the open connections. */
    val adapter = ConnectionsAdapter { clicked(Request.Close(it)) }

    override val root: View
        get() = binding.root

    /** The last snapshot shown. */
    private var snapshot = ConnectionsSnapshot()

    /** The network the rows are narrowed to ("tcp", "udp"); blank for all. */
    private var network = ""

    init {
        binding.self = this
        binding.header.screenTitle.setText(R.string.connections)
        binding.btnConnectionsCloseAll.setText(R.string.connections_close_all)
        binding.btnConnectionsOpenLog.setText(R.string.connections_open_log)
        binding.btnConnectionsOpenRequests.setText(R.string.connections_open_requests)
        binding.connectionsEmptyHint.setText(R.string.connections_empty)
        binding.btnConnectionsCloseAll.setOnClickListener { clicked(Request.CloseAll) }
        binding.btnConnectionsOpenLog.setOnClickListener { clicked(Request.OpenLogs) }
        binding.btnConnectionsOpenRequests.setOnClickListener { clicked(Request.OpenRequestHistory) }
        binding.connectionsList.layoutManager = LinearLayoutManager(context)
        binding.connectionsList.adapter = adapter
        binding.connectionsSearch.setHint(R.string.connections_search)
        binding.connectionsSearch.doAfterTextChanged { showRows() }
        val filters = context.resources.getStringArray(R.array.connections_filters)
        binding.connectionsFilterDropdown.setAdapter(
            ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, filters),
        )
        binding.connectionsFilterDropdown.setText(filters[0], false)
        binding.connectionsFilterDropdown.setOnItemClickListener { _, _, position, _ ->
            network = if (position == 0) "" else filters[position]
            showRows()
        }
    }

    /** Shows [snapshot]: the count, the totals, the engine's memory and the rows; the hint when none is open. */
    fun patchSnapshot(snapshot: ConnectionsSnapshot) {
        binding.connectionsActiveValue.text = snapshot.connections.size.toString()
        binding.connectionsUploadValue.text = Formatter.formatFileSize(context, snapshot.uploadTotal)
        binding.connectionsDownloadValue.text = Formatter.formatFileSize(context, snapshot.downloadTotal)
        binding.connectionsMemoryValue.text = Formatter.formatFileSize(context, snapshot.memory)
        this.snapshot = snapshot
        showRows()
    }

    /** Shows the rows of the last snapshot that pass the filter and the search; the hint when none does. */
    private fun showRows() {
        val query = binding.connectionsSearch.text?.toString()?.trim().orEmpty()
        val rows = snapshot.connections.filter { it.matches(network, query) }
        adapter.patch(rows)
        binding.connectionsEmptyHint.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }
}

/**
 * True when the connection runs over [network] (any when blank) and [query] (ignoring case) is
 * part of its host, address, process, rule or a proxy of its chain.
 */
internal fun ConnectionTracker.matches(network: String, query: String): Boolean {
    val meta = metadata ?: ConnectionTracker.Metadata()
    if (network.isNotEmpty() && !meta.network.equals(network, ignoreCase = true)) return false
    if (query.isEmpty()) return true
    return (listOf(meta.host, meta.sniffHost, meta.destinationIP, meta.process, rule, rulePayload) + chains)
        .any { it.contains(query, ignoreCase = true) }
}
