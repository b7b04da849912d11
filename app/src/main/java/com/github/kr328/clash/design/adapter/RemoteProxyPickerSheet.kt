/*
 * Builds a bottom-sheet dialog that lists remote proxy groups as collapsible headers, each
 * followed by its nodes, with search filtering, node selection and latency tests. The search box,
 * header taps, ping starts and each assignment to groups all call render(). render() rebuilds a
 * flat Item list from groups and the shared sets expanded, pingingGroups and pendingNodes, then
 * submits it to the ListAdapter. Selections and ping requests leave through the constructor
 * callbacks. A StickyHeader decoration redraws the header of the group that owns the top of the
 * list, and routes taps on that copy as if they hit a real header.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.design.dialog.AppBottomSheetDialog
import com.github.kr328.clash.design.model.RemoteProxyGroup
import com.google.android.material.color.MaterialColors
import com.nemu.clashfest.clash.alpha.R
import kotlin.math.abs

class RemoteProxyPickerSheet(
    private val context: Context,
    title: String?,
    private val canSelect: Boolean,
    private val canPing: Boolean,
    private val onSelect: (String, String) -> Unit,
    private val onPingGroup: (String) -> Unit,
    private val onPingNode: (String, String) -> Unit,
) {
    /**
     * Rows of the flat list: a Header stands for a group, and a Node for one proxy inside it.
     */
    internal sealed class Item {
        /**
         * count is the group's full node count even while a search hides some nodes. expanded is
         * forced true whenever a query is active.
         */
        data class Header(val name: String, val now: String, val count: Int, val expanded: Boolean, val pinging: Boolean) : Item()
        /**
         * delayMs is -1 when the source delay is zero or negative. selectable combines canSelect
         * with the group's own flag. pending marks a node whose single ping was started from its
         * capsule.
         */
        data class Node(val group: String, val name: String, val type: Proxy.Type, val delayMs: Int, val selected: Boolean, val selectable: Boolean, val pending: Boolean) : Item()
    }

    internal val sheet = BottomSheetProxyGroupsBinding.inflate(LayoutInflater.from(context))
    val dialog = AppBottomSheetDialog(context, false)
    internal val nodeAdapter = NodeAdapter()
    /**
     * Names of groups the user opened, toggled by real or pinned header taps. It is also read by
     * the sheet ping button. Names missing from groups stay here but are ignored.
     */
    internal val expanded = mutableSetOf<String>()
    /**
     * Groups with a group ping started. A name here swaps that header's ping button for progress,
     * and any name at all shows the sheet-wide spinner.
     */
    internal val pingingGroups = mutableSetOf<String>()
    /**
     * (group, node) pairs whose capsule was tapped. render() copies membership into Node.pending
     * so the ellipsis survives rebinds.
     */
    internal val pendingNodes = mutableSetOf<Pair<String, String>>()
    private var query = ""
    /**
     * Wall-clock millis of the latest group ping start. Null is shown as the "never tested" label.
     */
    private var lastPingAt: Long? = null
    var onDismiss: () -> Unit = {}

    /**
     * View type 1 is a header and 0 is a node. Both use the bare Holder, and every bind looks
     * views up by id.
     */
    internal inner class NodeAdapter : ListAdapter<Item, RecyclerView.ViewHolder>(diff) {
        override fun getItemViewType(position: Int) = if (currentList[position] is Item.Header) 1 else 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == 1) R.layout.item_proxy_group_header else R.layout.adapter_home_proxy_node
            return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
        }

        /**
         * Every listener and click state is reset on each bind, because holders are recycled
         * across rows of different groups. A leftover listener would act on the wrong node.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = currentList[position]
            val root = holder.itemView
            when (item) {
                is Item.Header -> bindHeader(root, item, interactive = true)
                is Item.Node -> {
                    val row = item
                    bindNodeRowAppearance(
                        itemView = root,
                        proxyName = row.name,
                        rowType = row.type,
                        failedCachePenalty = "",
                        groupName = row.group,
                        testing = false,
                        appearance = {
                            ProxyNodeRowAppearance(
                                muted = false,
                                statusLabelRes = 0,
                                showSelectedCheck = false,
                            )
                        },
                    )
                    val capsule = root.findViewById<View>(R.id.latency_capsule)
                    val dot = root.findViewById<View>(R.id.latency_dot)
                    val delayText = root.findViewById<TextView>(R.id.proxy_delay)
                    applyDelayStyle(capsule, dot, delayText, row.delayMs, root.context)
                    // Pending wins over any value. Otherwise 120 shows "120ms", while -1 (no
                    // positive delay) or anything above 32767 shows a dash.
                    delayText.text = when {
                        row.pending -> "…"
                        row.delayMs in 0..32767 -> "${row.delayMs}ms"
                        else -> "—"
                    }
                    if (canPing) {
                        capsule.setOnClickListener {
                            // The ellipsis is shown at once for feedback; pendingNodes keeps it
                            // through later renders until nodePingFinished clears the node.
                            delayText.text = "…"
                            pendingNodes += row.group to row.name
                            onPingNode(row.group, row.name)
                        }
                    } else {
                        // Clearing the listener alone would leave the view clickable, so
                        // clickability is switched off too.
                        capsule.setOnClickListener(null)
                        capsule.isClickable = false
                    }
                    // Selection is shown three ways: the row's selected state, the side bar and
                    // the check mark. INVISIBLE keeps the bar's space, so rows stay aligned.
                    root.isSelected = row.selected
                    root.findViewById<View>(R.id.selected_bar).visibility = if (row.selected) View.VISIBLE else View.INVISIBLE
                    showSelectedCheck(root.findViewById(R.id.selected_check), row.selected)
                    val main = root.findViewById<View>(R.id.proxy_row_main_hit)
                    // The long-click listener is cleared so a recycled holder keeps no earlier
                    // long-click handler.
                    main.setOnLongClickListener(null)
                    if (row.selectable) {
                        main.setOnClickListener { onSelect(row.group, row.name) }
                    } else {
                        main.setOnClickListener(null)
                        main.isClickable = false
                    }
                }
            }
        }
    }

    private class Holder(root: View) : RecyclerView.ViewHolder(root)

    /**
     * Shared by adapter rows (interactive) and the sticky copy (not interactive). The copy gets no
     * listeners because StickyHeader handles taps on it. The chevron sits at 0° when open and -90°
     * when closed. The ping button is GONE without canPing, and INVISIBLE while pinging so the
     * header keeps its layout.
     */
    private fun bindHeader(root: View, header: Item.Header, interactive: Boolean) {
        root.findViewById<TextView>(R.id.group_block_name).text = displayGroupName(header.name)
        root.findViewById<TextView>(R.id.group_block_summary).apply {
            text = header.now
            visibility = if (header.now.isBlank()) View.GONE else View.VISIBLE
        }
        root.findViewById<TextView>(R.id.group_block_count).text = header.count.toString()
        root.findViewById<View>(R.id.group_block_chevron).rotation = if (header.expanded) 0f else -90f
        val progress = root.findViewById<View>(R.id.group_block_ping_progress)
        progress.visibility = if (header.pinging) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.group_block_ping).apply {
            visibility = if (!canPing) View.GONE else if (header.pinging) View.INVISIBLE else View.VISIBLE
            if (interactive) setOnClickListener {
                startGroupPing(header.name)
            }
        }
        if (interactive) {
            root.findViewById<View>(R.id.group_block_header).setOnClickListener {
                // remove() returns false when the name was absent, so one line toggles the group
                // either way.
                if (!expanded.remove(header.name)) expanded.add(header.name)
                render()
            }
        }
    }

    /**
     * Every assignment re-renders at once, so new delays and selections appear without any other
     * call.
     */
    var groups: List<RemoteProxyGroup> = emptyList()
        set(value) {
            field = value
            render()
        }

    internal fun render() {
        // The query is trimmed and matched without case. A node stays if its own name or its
        // group's name matches. For query "hk", group "Auto" with nodes "HK-1" and "JP-1" shows
        // only HK-1, while a group named "HK" keeps all its nodes.
        val q = query.trim()
        val items = mutableListOf<Item>()
        for (group in groups) {
            val nodes = group.nodes.filter { q.isEmpty() || it.name.contains(q, true) || group.name.contains(q, true) }
            // While searching, groups with no match are dropped entirely. With no query, every
            // group keeps its header.
            if (q.isNotEmpty() && nodes.isEmpty()) continue
            // A query opens every surviving group regardless of expanded, so matches are never
            // hidden in a closed group.
            val open = q.isNotEmpty() || group.name in expanded
            items += Item.Header(group.name, group.now, group.nodes.size, open, group.name in pingingGroups)
            if (open) nodes.forEach {
                // The type is looked up by enum name, and an unknown string becomes Unknown. A
                // node counts as selected only if its non-empty name equals group.now.
                items += Item.Node(
                    group.name,
                    it.name,
                    Proxy.Type.entries.firstOrNull { type -> type.name == it.type } ?: Proxy.Type.Unknown,
                    it.delay.takeIf { delay -> delay > 0 } ?: -1,
                    it.name.isNotEmpty() && it.name == group.now,
                    canSelect && group.selectable,
                    group.name to it.name in pendingNodes,
                )
            }
        }
        // The submitted list is diffed against the previous one with the diff callback below, so
        // only changed rows rebind.
        nodeAdapter.submitList(items)
        sheet.proxySheetEmpty.apply {
            if (items.isEmpty()) {
                // The empty message tells an empty group list apart from a search that filtered
                // everything out.
                text = context.getString(if (groups.isEmpty()) R.string.remote_nodes_empty else R.string.profile_proxy_empty_filtered)
            }
            visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
        val pinging = pingingGroups.isNotEmpty()
        sheet.proxySheetPingProgress.visibility = if (pinging) View.VISIBLE else View.GONE
        sheet.proxySheetPingButton.visibility = if (pinging) View.INVISIBLE else View.VISIBLE
        val last = lastPingAt
        sheet.proxySheetTestedDot.visibility = if (last == null) View.GONE else View.VISIBLE
        sheet.proxySheetTestedText.text = if (last == null) context.getString(R.string.proxy_sheet_tested_never) else {
            // Elapsed seconds are clamped at 0 in case the clock moved backwards. For example, 2 s
            // reads "now", 45 s uses the seconds string, and 150 s gives 150/60 = 2 minutes.
            val sec = ((System.currentTimeMillis() - last) / 1000L).coerceAtLeast(0L)
            when {
                sec < 3L -> context.getString(R.string.proxy_sheet_tested_now)
                sec < 60L -> context.getString(R.string.proxy_sheet_tested_seconds_ago, sec.toInt())
                else -> context.getString(R.string.proxy_sheet_tested_minutes_ago, (sec / 60).toInt())
            }
        }
        // This scrolls once to the first open header. Until some group is open, scrolledOnce stays
        // false and later renders try again. The post lets the list take the submitted items
        // first.
        if (!scrolledOnce) {
            val pos = items.indexOfFirst { it is Item.Header && it.expanded }
            if (pos >= 0) {
                scrolledOnce = true
                sheet.proxySheetNodesList.post {
                    (sheet.proxySheetNodesList.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(pos, 0)
                }
            }
        }
    }

    private var scrolledOnce = false

    /**
     * The status text and its dot share one theme color: primary when live, on-surface-variant
     * otherwise.
     */
    fun setLive(live: Boolean) {
        sheet.proxySheetSubStatus.text = context.getString(if (live) R.string.remote_link_live else R.string.remote_link_reconnecting)
        val color = MaterialColors.getColor(sheet.root, if (live) com.google.android.material.R.attr.colorPrimary else com.google.android.material.R.attr.colorOnSurfaceVariant)
        sheet.proxySheetSubStatus.setTextColor(color)
        sheet.proxySheetSubStatusDot.backgroundTintList = ColorStateList.valueOf(color)
    }

    fun startGroupPing(group: String) {
        // Ignored when pinging is disabled or the group already has a ping started, so repeated
        // taps send one request.
        if (!canPing || group in pingingGroups) return
        pingingGroups += group
        lastPingAt = System.currentTimeMillis()
        // Render runs before the callback so the progress indicators show before the ping request
        // goes out.
        render()
        onPingGroup(group)
    }

    fun show() = dialog.show()
    fun dismiss() = dialog.dismiss()

    companion object {
        // Rows are the same when they stand for the same group header or the same node of a group.
        private val diff = object : DiffUtil.ItemCallback<Item>() {
            // Identity is the header name or the (group, node) pair. A header and a node are never
            // the same row.
            override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean = when {
                oldItem is Item.Header && newItem is Item.Header -> oldItem.name == newItem.name
                oldItem is Item.Node && newItem is Item.Node -> oldItem.group == newItem.group && oldItem.name == newItem.name
                else -> false
            }

            // Items are data classes, so any field change, such as delay, pending or expanded,
            // counts as changed content and rebinds that row.
            override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean = oldItem == newItem
        }
    }

    init {
        sheet.proxySheetTitle.text = title ?: context.getString(R.string.proxy_sheet_title)
        sheet.bottomSheetBackButton.setOnClickListener { dismiss() }
        // The shared sheet layout keeps the title and back button hidden for the main picker.
        sheet.proxySheetTitle.visibility = View.VISIBLE
        sheet.bottomSheetBackButton.visibility = View.VISIBLE
        sheet.proxySheetSearchClear.setOnClickListener { sheet.proxySheetSearch.setText("") }
        // Each text change re-renders. The clear button empties the text, which fires this watcher
        // too.
        sheet.proxySheetSearch.doAfterTextChanged {
            query = it?.toString().orEmpty()
            render()
        }
        sheet.proxySheetNodesList.layoutManager = LinearLayoutManager(context)
        sheet.proxySheetNodesList.adapter = nodeAdapter
        // Sticky group header: always pins the block that owns the top
        // of the viewport, so the owning group is readable even deep in a long list.
        val stickyHeader = StickyHeader()
        // One object serves as both decoration and touch listener, so touch handling reads the
        // pinned header and bounds recorded by the last draw.
        sheet.proxySheetNodesList.addItemDecoration(stickyHeader)
        sheet.proxySheetNodesList.addOnItemTouchListener(stickyHeader)
        dialog.setOnDismissListener { onDismiss() }
        sheet.proxySheetPingButton.setOnClickListener {
            // mutableSetOf keeps insertion order, so this picks the earliest opened group that
            // still exists, then the first group. With no groups the tap does nothing.
            val group = expanded.firstOrNull { name -> groups.any { it.name == name } } ?: groups.firstOrNull()?.name ?: return@setOnClickListener
            startGroupPing(group)
        }
        dialog.setContentView(sheet.root)
        setLive(true)
    }

    /**
     * Pins the header of whichever group owns the first visible row and, when tapped,
     * toggles that group exactly like a header row. Drawn
     * on top of the rows so the owning group stays readable while scrolling.
     */
    private inner class StickyHeader : RecyclerView.ItemDecoration(), RecyclerView.OnItemTouchListener {
        /**
         * This single inflated header view is rebound and redrawn every frame instead of being
         * inflated again.
         */
        private var headerView: View? = null
        /**
         * pinned and pinnedBottom describe what the last frame drew. Null means nothing is pinned,
         * so touches pass through.
         */
        private var pinned: Item.Header? = null
        private var pinnedBottom = 0
        private var downX = 0f
        private var downY = 0f
        private var downOnPinned = false

        override fun onDrawOver(c: Canvas, parent: RecyclerView) {
            // Cleared first so an early return leaves no stale header for the touch listener to
            // hit.
            pinned = null
            val top = parent.getChildAt(0) ?: return
            val pos = parent.getChildAdapterPosition(top).takeUnless { it == RecyclerView.NO_POSITION } ?: return
            val list = nodeAdapter.currentList
            // Walk the full list upward so a node's owning group pins even when its
            // header row has already scrolled out above this top child.
            val header = (pos downTo 0).firstNotNullOfOrNull { list.getOrNull(it) as? Item.Header } ?: return
            // A collapsed group shows no nodes under its header, so nothing is pinned.
            if (!header.expanded) return
            // When the top child is itself a header that starts at or below the list's top edge,
            // the pinned copy is skipped.
            if (list[pos] is Item.Header && top.top >= 0) return // real header will draw itself
            val view = headerView ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.item_proxy_group_header, parent, false)
                .also { headerView = it }
            bindHeader(view, header, interactive = false)
            // The copy is measured at the list's inner width with natural height, then laid out at
            // the origin. The canvas translate positions it.
            view.measure(
                View.MeasureSpec.makeMeasureSpec(parent.width - parent.paddingLeft - parent.paddingRight, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            // Push the pinned header up until the next group's real header takes over.
            var offset = 0
            // The pinned copy is pushed up by the next visible real header. With a 48 px header
            // and the next header's top at 30, offset = min(0, 30 - 48) = -18. When that top is 48
            // or more, offset stays 0.
            for (i in 1 until parent.childCount) {
                val childPos = parent.getChildAdapterPosition(parent.getChildAt(i))
                if (childPos == RecyclerView.NO_POSITION) continue
                if (list.getOrNull(childPos) is Item.Header) {
                    offset = minOf(0, parent.getChildAt(i).top - view.measuredHeight)
                    break
                }
            }
            c.save()
            c.translate(parent.paddingLeft.toFloat(), offset.toFloat())
            view.draw(c)
            c.restore()
            pinned = header
            // The bottom edge in list coordinates is what the touch listener compares tap
            // positions against.
            pinnedBottom = offset + view.measuredHeight
        }

        // Decoration-as-listener picks up the OnItemTouchListener side: a plain tap on
        // the pinned header toggles that group; anything else passes through untouched.
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x
                    downY = e.y
                    // Records whether the press began inside the area the pinned copy covered in
                    // the last frame.
                    downOnPinned = pinned != null && e.y < pinnedBottom
                }
                MotionEvent.ACTION_UP -> {
                    val slop = ViewConfiguration.get(rv.context).scaledTouchSlop
                    // It is a tap only if movement stayed under the touch slop on both axes. A
                    // drag that starts on the header still scrolls the list.
                    val tap = abs(e.x - downX) < slop && abs(e.y - downY) < slop
                    val header = pinned
                    if (downOnPinned && tap && header != null && e.y < pinnedBottom) {
                        downOnPinned = false
                        val ping = headerView?.findViewById<View>(R.id.group_block_ping)
                        // The left padding is removed to match the draw translate, so x is in the
                        // header's own coordinates, like the ping button's bounds.
                        val x = e.x - rv.paddingLeft
                        if (ping != null && ping.visibility == View.VISIBLE && x >= ping.left && x < ping.right) {
                            startGroupPing(header.name)
                            // Returning true takes the gesture, so the row drawn beneath the copy
                            // gets a cancel instead of a click.
                            return true
                        }
                        if (!expanded.remove(header.name)) expanded.add(header.name)
                        render()
                        return true
                    }
                }
            }
            // Every other event passes through to the rows and to scrolling.
            return false
        }

        /**
         * Empty, because taps are fully handled while intercepting the up event.
         */
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }
}
