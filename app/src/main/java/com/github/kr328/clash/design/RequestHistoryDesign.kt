/*
 * The request history screen: the requests seen while it is open, narrowed by the search text
 * and the filter chip, their count, and buttons to clear and to export them; with auto scroll on
 * the list follows the newest request.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.kr328.clash.design.adapter.RequestHistoryAdapter
import com.github.kr328.clash.design.databinding.DesignRequestHistoryBinding
import com.github.kr328.clash.service.model.RequestHistoryEntry
import com.nemu.clashfest.clash.alpha.R

class RequestHistoryDesign(context: Context) : Design<RequestHistoryDesign.Request>(context) {
    /** What the screen's buttons ask for. */
    sealed class Request {
        /** Clear the history (after confirmation). */
        object Clear : Request()

        /** Export the entries shown as CSV. */
        object Export : Request()
    }

    /** The screen's views. */
    val binding = DesignRequestHistoryBinding.inflate(LayoutInflater.from(context))

    /** The rows shown. */
    val adapter = RequestHistoryAdapter()

    /** Every entry of the last patch, before the search and filter. */
    private var all: List<RequestHistoryEntry> = emptyList()

    override val root: View
        get() = binding.root

    init {
        binding.self = this
        binding.btnRequestHistoryClear.setText(R.string.request_history_clear)
        binding.btnRequestHistoryExport.setText(R.string.request_history_export)
        binding.requestHistoryAutoScroll.setText(R.string.request_history_auto_scroll)
        binding.requestHistoryAutoScroll.isChecked = true
        binding.requestHistoryEmptyHint.setText(R.string.request_history_empty)
        binding.btnRequestHistoryClear.setOnClickListener { clicked(Request.Clear) }
        binding.btnRequestHistoryExport.setOnClickListener { clicked(Request.Export) }
        binding.requestHistorySearch.doAfterTextChanged { show() }
        binding.requestHistoryFilterChips.setOnCheckedStateChangeListener { _, _ -> show() }
        binding.requestHistoryList.layoutManager = LinearLayoutManager(context)
        binding.requestHistoryList.adapter = adapter
    }

    /** Shows [entries] (oldest first) through the search and the filter. */
    fun patchEntries(entries: List<RequestHistoryEntry>) {
        all = entries
        show()
    }

    private fun show() {
        val query = binding.requestHistorySearch.text?.toString().orEmpty().trim()
        val chip = binding.requestHistoryFilterChips.checkedChipId
        val shown = all.filter { matches(it, query) && passes(it, chip) }
        adapter.patch(shown)
        binding.requestHistoryCount.text = shown.size.toString()
        binding.requestHistoryEmptyHint.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        if (binding.requestHistoryAutoScroll.isChecked && shown.isNotEmpty()) {
            binding.requestHistoryList.scrollToPosition(shown.size - 1)
        }
    }

    /** Whether [query] is empty or found in the entry's host, destination, process, rule or proxy. */
    private fun matches(entry: RequestHistoryEntry, query: String): Boolean =
        query.isEmpty() || listOf(entry.host, entry.destination, entry.process, entry.rule, entry.proxy)
            .any { it.contains(query, ignoreCase = true) }

    /** Whether the entry passes the filter chip [chip] (none or "all" lets all through). */
    private fun passes(entry: RequestHistoryEntry, chip: Int): Boolean = when (chip) {
        R.id.request_filter_active -> entry.status == "active"
        R.id.request_filter_closed -> entry.status == "closed"
        R.id.request_filter_tcp -> entry.network.equals("tcp", ignoreCase = true)
        R.id.request_filter_udp -> entry.network.equals("udp", ignoreCase = true)
        R.id.request_filter_direct -> entry.proxy.equals("DIRECT", ignoreCase = true)
        R.id.request_filter_reject -> entry.proxy.startsWith("REJECT", ignoreCase = true)
        R.id.request_filter_proxy -> !entry.proxy.equals("DIRECT", ignoreCase = true) &&
            !entry.proxy.startsWith("REJECT", ignoreCase = true)
        else -> true
    }
}
