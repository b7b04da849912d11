/*
 * The connections screen: how many connections are open, the bytes sent and received since the
 * engine started, the open connections (each can be closed), and buttons to close them all and to
 * open the logs or the request history.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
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
    }

    /** Shows [snapshot]: the count, the totals and the rows; the hint when none is open. */
    fun patchSnapshot(snapshot: ConnectionsSnapshot) {
        binding.connectionsActiveValue.text = snapshot.connections.size.toString()
        binding.connectionsUploadValue.text = Formatter.formatFileSize(context, snapshot.uploadTotal)
        binding.connectionsDownloadValue.text = Formatter.formatFileSize(context, snapshot.downloadTotal)
        adapter.patch(snapshot.connections)
        binding.connectionsEmptyHint.visibility =
            if (snapshot.connections.isEmpty()) View.VISIBLE else View.GONE
    }
}
