/*
 * Feeds a RecyclerView with the proxy picker's mixed list of group headers and proxy node rows,
 * using the sheet's itemDiff so ListAdapter can work out list updates. Each position maps to view
 * type 1 for a PickerItem.Header or 0 for a node. onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder hands the row's view back to the sheet, which binds it with the profile,
 * the header callbacks or the selection listener. On a television, freshly inflated node rows are
 * rearranged once so the protocol capsule sits beside the title.
 */
package com.github.kr328.clash.design.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.github.kr328.clash.design.util.isTelevision
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R

// The sheet's itemDiff tells the picker items apart
@Suppress("UNCHECKED_CAST")
class ProxyNodeAdapter(
    val sheet: ProxyPickerSheet,
    val profile: Profile,
    val onSelectionChanged: ProxyPickerSheetSelectionListener
) : ListAdapter<PickerItem, ProxyNodeViewHolder>(sheet.itemDiff) {
    /**
     * Read on every node bind, so changing it only affects rows bound afterwards unless the list
     * is rebound.
     */
    var showGroupInSubtitle: Boolean = false

    /**
     * Header rows get type 1 and every other item gets type 0; onCreateViewHolder relies on the
     * same two numbers to pick a layout.
     */
    override fun getItemViewType(position: Int): Int =
        if (getItem(position) is PickerItem.Header) 1 else 0

    override fun onBindViewHolder(holder: ProxyNodeViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is PickerItem.Header -> sheet.bindPickerGroupHeader(holder.itemView,
                item,
                onHeaderToggle,
                onHeaderPing
            )

            is PickerItem.Node -> sheet.adapter.nodeRows.bindProxyNodeRow(
                holder.itemView,
                profile,
                item.row,
                showGroupInSubtitle,
                onSelectionChanged
            )
        }
    }

    /**
     * Both header callbacks default to no-ops and are read at bind time, so they must be assigned
     * before headers bind to take effect.
     */
    var onHeaderToggle: (Any?) -> Any? = {}

    var onHeaderPing: (Any?) -> Any? = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProxyNodeViewHolder {
        val layout =
            if (viewType == 1) R.layout.item_proxy_group_header else R.layout.adapter_home_proxy_node

        val view = LayoutInflater.from(parent.context).inflate(layout, parent, /* attachToRoot = */ false)

        // Only node rows on a television are restructured; if any expected view is missing, the
        // method falls back to the unmodified inflated view.
        if (viewType == 0 && parent.context.isTelevision()) {
            val c = view.context

            // Title + left row container
            val title = view.findViewById<TextView>(R.id.proxy_title) ?: return ProxyNodeViewHolder(view)
            val leftRow = (title.parent as? LinearLayout) ?: return ProxyNodeViewHolder(view)

            // Capsule view and the row holding it
            val capsule = view.findViewById<View>(R.id.proxy_proto_capsule) ?: return ProxyNodeViewHolder(view)
            val capsuleOldParent = capsule.parent as? LinearLayout ?: return ProxyNodeViewHolder(view)
            // Returns early when the capsule's row already sits inside the title's row, so the
            // move is never applied twice.
            if (capsuleOldParent.parent === leftRow) return ProxyNodeViewHolder(view) // already patched

            // Converts dp to pixels and truncates the result: at density 1.5, dp(10) is 15 px and
            // dp(170) is 255 px.
            fun dp(v: Int): Int = (v * c.resources.displayMetrics.density).toInt()

            // Move the capsule's row into left row next to title
            (capsuleOldParent.parent as? ViewGroup)?.removeView(capsuleOldParent)

            // Without baseline alignment and with vertical centering, the capsule lines up with
            // the title by its center rather than by text baseline.
            leftRow.isBaselineAligned = false
            leftRow.gravity = Gravity.CENTER_VERTICAL

            val titleIndex = leftRow.indexOfChild(title)
            leftRow.addView(
                capsuleOldParent,
                (titleIndex + 1), // right after title
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginStart = dp(10)
                }
            )

            // Subtitle wraps its content instead of taking the remaining weight
            val subtitle = view.findViewById<View>(R.id.proxy_subtitle)
            if (subtitle != null) {
                // The cast expects the subtitle's parent to be a LinearLayout; zero weight with
                // WRAP_CONTENT stops the subtitle from stretching across the row.
                val lp = subtitle.layoutParams as LinearLayout.LayoutParams
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT
                lp.weight = 0f
                subtitle.layoutParams = lp
            }

            // TV: limit title width to leave room for the capsule
            title.maxWidth = dp(170)
        }

        return ProxyNodeViewHolder(view)
    }
}
