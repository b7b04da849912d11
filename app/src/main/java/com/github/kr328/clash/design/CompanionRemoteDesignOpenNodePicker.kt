/*
 * Shows the proxy-node picker as a bottom sheet on the main thread and replaces any sheet already
 * open. RemoteProxyPickerSheet renders the list, and this code routes its callbacks to the
 * requests channel as SelectNode, PingGroup and PingNode. It hides the header controls that are
 * not used remotely, picks which group starts expanded and shows the dialog at a fixed height. The
 * sheet is stored in picker only after it is shown.
 */
package com.github.kr328.clash.design

import android.graphics.Canvas
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.adapter.RemoteProxyPickerSheet
import com.github.kr328.clash.design.model.RemoteProxyGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 打开节点面板底部抽屉。 */
internal suspend fun CompanionRemoteDesign.openNodePicker(
    groups: List<RemoteProxyGroup>,
    focusNode: String?,
): Unit = withContext(Dispatchers.Main) {
    picker?.dialog?.dismiss()
    val d = RemoteProxyPickerSheet(
        context,
        tvName,
        canSelectNodes,
        canPingNodes,
        { group: String, node: String -> requests.trySend(CompanionRemoteDesign.Request.SelectNode(group, node)) },
        { group: String -> requests.trySend(CompanionRemoteDesign.Request.PingGroup(group)) },
        { group: String, node: String -> requests.trySend(CompanionRemoteDesign.Request.PingNode(group, node)) },
    )
    // The identity check stops the dismissal of an older sheet, such as the one closed above, from
    // clearing picker once picker holds a newer sheet.
    d.onDismiss = {
        if (picker === d) picker = null
    }
    val binding = d.sheet
    binding.proxySheetSubName.text = context.getString(R.string.remote_tv_title, tvName)
    binding.proxySheetSubExpiry.isVisible = false
    binding.proxySheetSortButton.isVisible = false
    binding.proxySheetFilterButton.isVisible = false
    binding.proxySheetLayoutButton.isVisible = false
    binding.proxySheetGroupScroll.isVisible = false
    binding.proxySheetPingSlot.isVisible = canPingNodes
    d.setLive(link == CompanionRemoteDesign.LINK_ALIVE)
    val nodes = binding.proxySheetNodesList
    nodes.layoutManager = LinearLayoutManager(context)
    (nodes.parent as? View)?.clipToOutline = true
    nodes.adapter = d.nodeAdapter
    // With no item animator, each re-render from search or data swaps rows without change
    // animations.
    nodes.itemAnimator = null
    ContextCompat.getDrawable(context, R.drawable.divider_node_hairline)?.let { divider ->
        nodes.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Draws the hairline just below each visible child, across the list width minus its
            // horizontal padding.
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    divider.setBounds(
                        parent.paddingLeft,
                        child.bottom,
                        parent.width - parent.paddingRight,
                        child.bottom + divider.intrinsicHeight,
                    )
                    divider.draw(c)
                }
            }
        })
    }
    d.groups = groups
    // 默认展开：当前节点为 focusNode 的组，否则第一个可选组，再否则第一个组。
    val focus = groups.firstOrNull { it.now.isNotEmpty() && it.now == focusNode }
        ?: groups.firstOrNull { it.selectable }
        ?: groups.firstOrNull()
    // For example, with focusNode "B", G1 (now "A", selectable) and G2 (now "B"), G2 expands; the
    // isNotEmpty check keeps an empty now from matching an empty focusNode.
    if (focus != null) d.expanded.add(focus.name)
    // Every change to the search text re-renders the sheet, and the clear button uses the same
    // path by emptying the field.
    binding.proxySheetSearch.doAfterTextChanged { d.render() }
    binding.proxySheetSearchClear.setOnClickListener { binding.proxySheetSearch.setText("") }
    d.render()
    val v = d.sheet.root
    d.dialog.setContentView(v)
    d.dialog.setOnDismissListener { d.onDismiss() }
    d.dialog.show()
    // The behavior is configured after show so the sheet opens fully expanded, and skipCollapsed
    // makes a downward drag close it instead of stopping at a peek height.
    d.dialog.getBehavior().skipCollapsed = true
    d.dialog.getBehavior().state = BottomSheetBehavior.STATE_EXPANDED
    // 抽屉高度固定为屏高的 88%。
    d.dialog.findViewById<View>(R.id.design_bottom_sheet)?.let { s ->
        val lp = s.layoutParams
        val screenH = context.resources.displayMetrics.heightPixels
        // For example, a 2400-pixel-high screen gives a 2112-pixel sheet.
        lp.height = (screenH * 0.88f).toInt()
        s.layoutParams = lp
    }
    picker = d
}
