/*
 * Redraws the connections section only while that section is current, with a count title and an
 * optional close-all action that opens the confirmation dialog.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.model.RemoteConnectionRow
import com.github.kr328.clash.design.model.RemoteSection
import com.nemu.clashfest.clash.alpha.R

class SetConnectionsAction(
    private val design: CompanionRemoteDesign,
    private val rows: List<RemoteConnectionRow>,
    private val totals: String,
) : () -> Unit {
    override fun invoke() = with(design) {
        if (currentSection != RemoteSection.Connections) return@with
        // The title is the count, with " · totals" added only when `totals` is non-empty.
        sectionBar(
            title = context.getString(R.string.remote_connections_count, rows.size) +
                if (totals.isNotEmpty()) " · $totals" else "",
            action = if (rows.isNotEmpty()) context.getString(R.string.remote_close_all) else null,
        ) {
            showCloseAllDialog(design)
        }
        // At most 200 rows are rendered. With 350 connections, the title still says 350, but only
        // the first 200 rows are shown.
        fillRows(rows.take(200), R.string.remote_connections_empty, bindConnectionRow())
    }
}
