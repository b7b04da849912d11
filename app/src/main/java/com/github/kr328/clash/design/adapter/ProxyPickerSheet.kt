/*
 * Builds and runs the proxy picker bottom sheet for one profile. showProxySheet inflates the
 * layout and makes Ref holders for the layout mode, query, sort, filter, row cache and scroll
 * state. It then wires listeners that all hold those same refs and renders once before showing.
 * render turns the refs into a flat PickerItem list for the node RecyclerView, taking the selected
 * group's rows from a one-group cache. StickyGroupHeaderDecoration draws the current expanded
 * group's header over the list and sends taps on it to the node adapter's header callbacks.
 * Whatever changes the rows behind the cache must reset cachedRows and its index to null and -1,
 * or render and pingTargets keep serving the old rows.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.design.util.isTelevision
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.design.dialog.AppBottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.nemu.clashfest.clash.alpha.R

import kotlin.jvm.internal.Ref
import kotlin.math.abs

/**
 * Sticky group-header overlay: while scrolling node rows, the header of the expanded group
 * above the first visible row stays pinned at the top of the recycler.
 */
private class StickyGroupHeaderDecoration(
    private val outer: ProxyPickerSheet,
    private val adapter: ProxyNodeAdapter,
) : RecyclerView.ItemDecoration(), RecyclerView.OnItemTouchListener {

    /**
     * Inflated on the first pinned draw and reused afterwards, then rebound to whichever header is
     * pinned in each pass.
     */
    private var headerView: View? = null
    /**
     * Bottom edge of the header drawn in the last pass, in recycler coordinates, which is top plus
     * height. Example: a 48 px header pushed to top -18 gives 30, so only touches with y below 30
     * count as on it.
     */
    private var pinnedBottom = 0
    /**
     * Header drawn in the last pass, or null when nothing was drawn; the touch handling acts only
     * when this is set.
     */
    private var pinned: PickerItem.Header? = null
    /**
     * Where the current gesture went down and whether it began on the pinned header; ACTION_UP
     * compares against these to tell a tap from a drag.
     */
    private var downX = 0f
    private var downY = 0f
    private var downOnPinned = false

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView) {
        // Cleared first so that every early return below leaves nothing pinned, and taps then fall
        // through to the list.
        pinned = null
        // Child 0 is the topmost laid-out row; an empty list draws nothing.
        val first = parent.getChildAt(0) ?: return
        val firstPos = parent.getChildAdapterPosition(first)
        // Children without an adapter position, such as rows being removed, can't be mapped to an
        // item, so nothing is pinned for that frame.
        if (firstPos == RecyclerView.NO_POSITION) return

        val items = adapter.currentList
        var header: PickerItem.Header? = null
        // Walks back from the first visible position to the nearest header at or above it. In tabs
        // layout render adds no headers, so none is found and nothing is pinned.
        for (i in firstPos downTo 0) {
            val item = items.getOrNull(i)
            if (item is PickerItem.Header) { header = item; break }
        }
        header ?: return
        if (!header.expanded) return  // only pin an expanded group

        // If this header is already at the top, the natural row suffices.
        val firstItem = items[firstPos]
        // A header that is the first child but partly scrolled off (top below 0) still gets the
        // overlay drawn over it.
        if (firstItem is PickerItem.Header && first.top >= 0) return

        // Inflated with attachToRoot false, so the view never joins the hierarchy; it is only
        // measured, laid out and drawn by hand below.
        val v = headerView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.item_proxy_group_header, parent, false).also { headerView = it }
        // Empty callbacks: the view is detached and receives no touches, so taps on it are handled
        // in onInterceptTouchEvent instead.
        outer.bindPickerGroupHeader(v, header, {}, {})
        // Exactly the recycler's inner width; the height is unbounded, so the header takes its
        // natural height.
        v.measure(
            View.MeasureSpec.makeMeasureSpec(parent.width - parent.paddingLeft - parent.paddingRight, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        // Laid out at the origin; its on-screen position comes only from the canvas translation.
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)

        // Push it up when the next header reaches it.
        var top = 0
        // Only the first later header counts. Example: a header 48 px tall and a next header at
        // top 30 give top = 30 - 48 = -18, so it slides up. With the next header at 100, minOf
        // keeps the top at 0.
        for (i in 1 until parent.childCount) {
            val c = parent.getChildAt(i)
            val p = parent.getChildAdapterPosition(c)
            if (p == RecyclerView.NO_POSITION) continue
            if (items.getOrNull(p) is PickerItem.Header) {
                top = minOf(0, c.top - v.measuredHeight); break
            }
        }

        // save and restore keep the translation from leaking into anything drawn after this
        // decoration.
        canvas.save()
        canvas.translate(parent.paddingLeft.toFloat(), top.toFloat())
        v.draw(canvas)
        canvas.restore()
        // Recorded only after a successful draw, so hit-testing always matches what is on screen.
        pinned = header
        pinnedBottom = top + v.measuredHeight
    }

    // Tapping the pinned header acts like a real header row: its ping button pings, the rest
    // toggles the group.
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A press counts as on the pinned header only if one was drawn and the press lies
                // above its bottom edge.
                downX = e.x; downY = e.y; downOnPinned = pinned != null && e.y < pinnedBottom
            }
            MotionEvent.ACTION_UP -> {
                val slop = ViewConfiguration.get(rv.context).scaledTouchSlop
                // A tap means the release stays within the touch slop of the down point on both
                // axes; scrolls and drags fail this and stay with the list.
                val tapped = abs(e.x - downX) < slop && abs(e.y - downY) < slop
                val h = pinned
                // The release is checked against pinnedBottom again, because the pinned header may
                // have moved or vanished between down and up.
                if (downOnPinned && tapped && h != null && e.y < pinnedBottom) {
                    downOnPinned = false
                    val ping = headerView?.findViewById<View>(R.id.group_block_ping)
                    // The header is drawn shifted right by paddingLeft, so x is moved into the
                    // header's own coordinates before it is compared with the ping button's
                    // bounds. While pinging, the button is hidden, so the tap toggles the group
                    // instead.
                    val x = e.x - rv.paddingLeft
                    if (ping != null && ping.visibility == View.VISIBLE && x >= ping.left && x < ping.right) adapter.onHeaderPing(h)
                    else adapter.onHeaderToggle(h)
                    // Intercepting the final ACTION_UP makes the RecyclerView take the event, so
                    // the row under the pinned header doesn't also react.
                    return true
                }
            }
        }
        // All other events, moves and cancels included, reach the list untouched.
        return false
    }
    /**
     * Nothing to handle: interception happens only on ACTION_UP, which ends the gesture.
     */
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
    override fun onRequestDisallowInterceptTouchEvent(d: Boolean) {}

}

/**
 * The proxy picker of one profile list ([adapter]): a bottom sheet with the profile's groups and
 * their nodes, search, sort, filter, group layout (a list of expandable groups or tabs), pings and
 * node choice. [showProxySheet] builds it; its listeners share the sheet's state through the
 * `Ref` holders it makes, and call back into [render] and the other members here.
 */
class ProxyPickerSheet(val context: Context, val adapter: ProfileAdapter) {
    /** Tells the node list's items apart. */
    internal val itemDiff: DiffUtil.ItemCallback<PickerItem> = PickerItemDiffCallback(this)

    /** Opens the sheet for [profile] with its groups [groupNames], at the group last shown. */
    fun showProxySheet(profile: Profile, groupNames: List<String>): AppBottomSheetDialog {
        val binding = BottomSheetProxyGroupsBinding.inflate(LayoutInflater.from(context))
        val dialog = AppBottomSheetDialog(context, false)
        dialog.setContentView(binding.root)
        // Passed on to the scroll runnable and the handlers.
        val tv = context.isTelevision()
        // True means the expandable group list. Any stored layout other than "tabs" selects it,
        // and an empty stored value falls back to proxyGroupLayoutDefault. Example: a stored ""
        // with a default of "tabs" gives false.
        val dropdown = Ref.BooleanRef().apply { element = adapter.readProxyGroupLayout().ifEmpty { adapter.proxyGroupLayoutDefault } != "tabs" }
        // These holders are shared by every listener built below, so a change one makes (new
        // query, sort or filter) is seen by render calls from any other.
        val query = Ref.ObjectRef<Any?>().apply { element = "" }
        val sort = Ref.ObjectRef<Any?>().apply { element = ProxyPickerSort.Config }
        val filter = Ref.ObjectRef<Any?>().apply { element = ProxyPickerFilter.All }
        // Group index last scrolled to. It starts null, which never equals an Int, so the first
        // render always scrolls to the chosen node.
        val scrolled = Ref.ObjectRef<Any?>()
        val cachedRows = Ref.ObjectRef<Any?>()
        // Empty cache with index -1, so the first rowsForCurrentGroup call builds the rows.
        val cachedIndex = Ref.IntRef().apply { element = -1 }
        // Holds the debounced search runnable; the search watcher and the dismiss listener share
        // it.
        val pendingSearch = Ref.ObjectRef<Any?>()
        val wasPinging = Ref.BooleanRef()
        // Last remembered group for this profile, clamped to a valid index. With no groups the
        // range is 0..0. Example: a stored 7 with 3 groups gives 2.
        val initial = (adapter.selectedGroupIndex[profile.uuid] ?: 0).coerceIn(0, maxOf(groupNames.lastIndex, 0))
        // Only the starting group begins expanded, and with no groups the set stays empty. render
        // later casts this set to MutableSet, so it must stay a mutable set.
        val expanded = linkedSetOf<String>().apply { groupNames.getOrNull(initial)?.let(::add) }

        // lateinit lets the callback lambda refer to the adapter that it is itself passed into.
        lateinit var nodes: ProxyNodeAdapter
        nodes = ProxyNodeAdapter(this, profile) {
            // Drops the cached rows so that the render below rebuilds them. The group index is
            // read and clamped afresh here rather than captured, because render and other handlers
            // change it.
            cachedRows.element = null
            cachedIndex.element = -1
            render(profile, binding, dropdown, groupNames, nodes, query, sort, filter, context, scrolled, tv, cachedRows, cachedIndex, expanded,
                (adapter.selectedGroupIndex[profile.uuid] ?: 0).coerceIn(0, maxOf(groupNames.lastIndex, 0)))
        }
        // One refresh runnable is shared by the ping handlers and the dismiss listener, and it is
        // posted once right after the sheet is shown.
        val refresh = ProxyPickerSheetRefreshRunnable(dialog, this, profile, groupNames, nodes, wasPinging, binding, context,
            cachedRows, cachedIndex, dropdown, query, sort, filter, scrolled, tv, expanded)
        // These are the same callbacks the sticky header decoration calls, so a tap on the pinned
        // header and a tap on a real header row act alike.
        nodes.onHeaderToggle = HeaderToggleHandler(context, scrolled, this, profile, groupNames, binding, query, dropdown, nodes,
            sort, filter, tv, cachedRows, cachedIndex, expanded)
        nodes.onHeaderPing = HeaderPingHandler(cachedRows, cachedIndex, this, profile, groupNames, binding, refresh)
        binding.proxySheetNodesList.layoutManager = LinearLayoutManager(context)
        binding.proxySheetNodesList.adapter = nodes
        // One instance is both the decoration and the touch listener, because the touch handling
        // reads the pinned header and bounds stored while drawing.
        StickyGroupHeaderDecoration(this, nodes).let {
            binding.proxySheetNodesList.addItemDecoration(it)
            binding.proxySheetNodesList.addOnItemTouchListener(it)
        }

        bindSubscriptionStatus(binding, profile, context)
        binding.proxySheetSearch.setHint(R.string.proxy_sheet_search_hint)
        binding.proxySheetSearch.addTextChangedListener(ProxySearchTextWatcher(binding, pendingSearch, query, this, profile, groupNames,
            dropdown, nodes, sort, filter, context, scrolled, tv, cachedRows, cachedIndex, expanded))
        // Hidden until the watcher sees text. Clearing sets the text to "", which runs the watcher
        // again and re-renders.
        binding.proxySheetSearchClear.visibility = View.GONE
        binding.proxySheetSearchClear.setOnClickListener { binding.proxySheetSearch.setText("") }
        // The sort, filter and layout buttons each get a ProxyPickerSheetClickListener built over
        // the same shared refs.
        binding.proxySheetSortButton.setOnClickListener(ProxyPickerSheetClickListener(context, cachedRows, this, profile, groupNames,
            binding, filter, dropdown, nodes, sort, query, tv, scrolled, cachedIndex, expanded))
        binding.proxySheetFilterButton.setOnClickListener(ProxyPickerSheetClickListener(this, profile, groupNames, context, cachedRows,
            cachedIndex, filter, binding, sort, dropdown, nodes, query, scrolled, tv, expanded))
        binding.proxySheetLayoutButton.setOnClickListener(ProxyPickerSheetClickListener(dropdown, this, cachedRows, profile, groupNames,
            binding, context, nodes, filter, sort, query, tv, scrolled, cachedIndex, expanded))
        binding.proxySheetPingButton.setText(R.string.proxy_sheet_ping)
        // The ping button has two handlers, one for a short press and one for a long press; both
        // get the filter, search and cache refs, as pingTargets needs them.
        binding.proxySheetPingButton.setOnClickListener(ShowPingClickListener(this, refresh, binding, profile, groupNames, cachedIndex,
            cachedRows, query, sort, filter))
        binding.proxySheetPingButton.setOnLongClickListener(ProxyPickerSheetLongClickListener(this, refresh, binding, profile, groupNames,
            cachedIndex, cachedRows, query, sort, filter))
        // Labels for the initial Config sort, All filter and stored layout.
        updateControlLabels(binding, sort, filter, context)
        bindLayoutButton(binding, dropdown, context)

        // Hooks the profile adapter calls to reach this open sheet: one re-renders the details,
        // the other patches delays.
        adapter.sheetDetailsRefresher = RenderProxySheetAction(dialog, this, profile, groupNames, cachedRows, cachedIndex, binding, dropdown,
            nodes, query, sort, filter, context, scrolled, tv, expanded)
        // Rewrites only the node rows with each proxy's latest delay and keeps headers as they
        // are; DiffUtil then rebinds just the rows whose delayMs changed. The row order is not
        // re-sorted here.
        adapter.sheetDelayPatcher = {
            nodes.submitList(nodes.currentList.map { item ->
                if (item is PickerItem.Node) PickerItem.Node(item.row.copy(delayMs = adapter.selection.resolveProxyDelay(profile.uuid, item.row.proxy))) else item
            })
        }
        dialog.setOnDismissListener(SheetDismissListener(this, binding, refresh, pendingSearch))
        // Rendered before show so the list has content from the first frame.
        render(profile, binding, dropdown, groupNames, nodes, query, sort, filter, context, scrolled, tv, cachedRows, cachedIndex, expanded, initial)
        dialog.show()
        // Posted to the root so refresh runs on a later pass of the main thread, after show
        // returns.
        binding.root.post(refresh)
        return dialog
    }

    /**
     * Shows group [initial] of [groupNames] (remembered for [profile]): as tabs, or as a list of
     * group headers with the nodes of the expanded groups; the rows pass [filter] and the search
     * [query] and are ordered by [sort]. The first render of a group scrolls to its chosen node.
     */
    fun render(
        profile: Profile,
        binding: BottomSheetProxyGroupsBinding,
        dropdown: Ref.BooleanRef,
        groupNames: List<*>,
        nodes: ProxyNodeAdapter,
        query: Ref.ObjectRef<Any?>,
        sort: Ref.ObjectRef<Any?>,
        filter: Ref.ObjectRef<Any?>,
        context: Context,
        selectedScrolledGroupIndex: Ref.ObjectRef<Any?>,
        tv: Boolean,
        cachedRows: Ref.ObjectRef<Any?>,
        cachedRowsGroupIndex: Ref.IntRef,
        expandedGroups: Set<*>,
        initial: Int,
    ) {
        // Stores the shown group for this profile; the node callback and pingTargets read the
        // index back from here.
        adapter.selectedGroupIndex[profile.uuid] = initial
        // pickTab is called with a tab's index and name when that tab is clicked.
        val pickTab = PingSelectionHandler(context, query, this, profile, groupNames, binding, sort, dropdown, nodes, filter,
            selectedScrolledGroupIndex, tv, cachedRows, cachedRowsGroupIndex, expandedGroups as MutableSet<String>)
        // Tabs are rebuilt from scratch on every render; in list layout the container is emptied
        // and hidden.
        binding.proxySheetGroupSegments.removeAllViews()
        binding.proxySheetGroupSegments.visibility = if (dropdown.element) View.GONE else View.VISIBLE
        if (!dropdown.element) groupNames.forEachIndexed { index, name ->
            binding.proxySheetGroupSegments.addView(MaterialButton(context).apply {
                text = displayGroupName(name as String)
                isCheckable = true
                // Only the shown group's tab is checked.
                isChecked = index == initial
                setOnClickListener { pickTab(index, name) }
            })
        }
        // The query is trimmed and compared without case. Example: " hk " matches a node named
        // "HK-01".
        val text = (query.element as String).trim()
        // Keeps the rows that pass the filter for group index, then those whose name or title
        // contains the text, then sorts them.
        fun shown(rows: List<ProxyPickerRow>, index: Int) = rows
            .filter { RowFilterPredicate(filter.element as ProxyPickerFilter, index)(it) as Boolean }
            .filter { text.isEmpty() || it.proxy.name.contains(text, true) || it.proxy.title.contains(text, true) }
            .sortedWith(comparator(sort.element as ProxyPickerSort))
        val items = ArrayList<PickerItem>()
        // In tabs layout only the shown group contributes, and it has no header. In list layout
        // every group gets a header, and its node rows follow only when the group is expanded.
        groupNames.forEachIndexed { index, name ->
            name as String
            if (!dropdown.element && index != initial) return@forEachIndexed
            // The shown group's rows come from the cache; every other group's rows are built fresh
            // on each render.
            val rows = shown(if (index == initial) rowsForCurrentGroup(cachedRows, cachedRowsGroupIndex, this, profile, groupNames, index)
                else rowsOf(profile, name, index), index)
            val open = !dropdown.element || name in expandedGroups
            // The header count is the number of rows after filter and search, so it can be below
            // the group's node total. The summary is the group's current node.
            if (dropdown.element) items += PickerItem.Header(index, name, adapter.proxyDetails[name]?.now, rows.size, open, isGroupPinging(profile, name))
            if (open) rows.mapTo(items) { PickerItem.Node(it) }
        }
        nodes.showGroupInSubtitle = false
        nodes.submitList(items)
        // Headers alone don't count as content: when no node row is present, for example because
        // every group is collapsed, the empty message shows.
        binding.proxySheetEmpty.visibility = if (items.none { it is PickerItem.Node }) View.VISIBLE else View.GONE
        // The plain empty message shows only with no search text and the All filter; otherwise the
        // filtered-empty message shows.
        binding.proxySheetEmpty.setText(if (text.isEmpty() && filter.element == ProxyPickerFilter.All) R.string.proxy_sheet_empty else R.string.profile_proxy_empty_filtered)
        // Scrolls only when the shown group differs from the last one scrolled to, so re-renders
        // of the same group (search, sort, pings) keep the user's position.
        if (selectedScrolledGroupIndex.element != initial) {
            selectedScrolledGroupIndex.element = initial
            // Only a selected row of the shown group counts; selected rows of other expanded
            // groups are skipped.
            val at = items.indexOfFirst { it is PickerItem.Node && it.row.selected && it.row.groupIndex == initial }
            if (at >= 0) binding.proxySheetNodesList.post(ScrollToNodeRunnable(binding, at, tv, this, items))
        }
    }

    /** Binds a group [header] into [view]: a tap runs [onToggle], its ping button [onPing]. */
    fun bindPickerGroupHeader(view: View, header: PickerItem.Header, onToggle: (Any?) -> Any?, onPing: (Any?) -> Any?) {
        // Chevron points down for an expanded group, right for a collapsed one.
        view.findViewById<TextView>(R.id.group_block_chevron).text = if (header.expanded) "▾" else "▸"
        view.findViewById<TextView>(R.id.group_block_name).text = displayGroupName(header.groupName)
        view.findViewById<TextView>(R.id.group_block_count).text = header.count.toString()
        view.findViewById<TextView>(R.id.group_block_summary).text = header.summary.orEmpty()
        // The progress indicator and the ping button swap, so exactly one of them is visible.
        view.findViewById<View>(R.id.group_block_ping_progress).visibility = if (header.pinging) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.group_block_ping).visibility = if (header.pinging) View.GONE else View.VISIBLE
        // Both clicks go through HeaderClickListener, told apart by the last argument.
        view.findViewById<View>(R.id.group_block_header).setOnClickListener(HeaderClickListener(onToggle, header, 0))
        view.findViewById<View>(R.id.group_block_ping).setOnClickListener(HeaderClickListener(onPing, header, 1))
    }

    /**
     * Pings [names] of [group] of [profile], against [target] ("" for the default), and polls
     * the sheet through [refresh] while it runs.
     */
    fun startPing(profile: Profile, binding: BottomSheetProxyGroupsBinding, refresh: ProxyPickerSheetRefreshRunnable, group: String, names: List<*>, target: String) {
        // Recording the profile makes isGroupPinging true for every group of this profile.
        adapter.pingingProfileUuid = profile.uuid
        adapter.onPingNodes(profile, group, names.map { it as String }, target)
        // Removing before posting keeps a single pending copy of refresh from this call and runs
        // it again soon.
        binding.root.removeCallbacks(refresh)
        binding.root.post(refresh)
    }

    /** The shown group of [profile] and its rows that pass [filter] and [query]; null when none. */
    fun pingTargets(
        profile: Profile,
        groupNames: List<*>,
        cachedRows: Ref.ObjectRef<*>,
        query: Ref.ObjectRef<*>,
        sort: Ref.ObjectRef<*>,
        filter: Ref.ObjectRef<*>,
        cachedRowsGroupIndex: Ref.IntRef,
    ): Pair<String, List<String>>? {
        // Returns early because coerceIn(0, -1) would throw on an empty group list.
        if (groupNames.isEmpty()) return null
        // The same clamped index render stored, so the targets belong to the shown group.
        val index = (adapter.selectedGroupIndex[profile.uuid] ?: 0).coerceIn(0, groupNames.lastIndex)
        @Suppress("UNCHECKED_CAST")
        val text = (query.element as String).trim()
        // Uses the same filter and search as render, but doesn't sort: the names keep the cached
        // rows' order, which rowsOf builds in config order.
        val names = rowsForCurrentGroup(cachedRows as Ref.ObjectRef<Any?>, cachedRowsGroupIndex, this, profile, groupNames, index)
            .filter { RowFilterPredicate(filter.element as ProxyPickerFilter, index)(it) as Boolean }
            .filter { text.isEmpty() || it.proxy.name.contains(text, true) || it.proxy.title.contains(text, true) }
            .map { it.proxy.name }
        // null when nothing passes, so the caller has no empty ping to start.
        return if (names.isEmpty()) null else groupNames[index] as String to names
    }

    /** Whether [profile]'s nodes are being pinged (which covers its [group]). */
    fun isGroupPinging(profile: Profile, group: String): Boolean = adapter.pingingProfileUuid == profile.uuid

    /** Shows [profile]'s name in the sheet's head. */
    fun bindSubscriptionStatus(binding: BottomSheetProxyGroupsBinding, profile: Profile, context: Context) {
        binding.proxySheetSubName.text = profile.name
    }

    /** Shows how long ago [profile]'s nodes were last pinged. */
    fun bindTestedAgo(binding: BottomSheetProxyGroupsBinding, profile: Profile, context: Context) {
        val at = adapter.pingTestedAt[profile.uuid]
        // Whole seconds since the last ping, or null when this profile has never been pinged.
        val seconds = at?.let { (System.currentTimeMillis() - it) / 1000 }
        // Example: 4 s shows "now", 42 s shows 42 seconds, and 150 s shows 2 minutes because of
        // integer division.
        binding.proxySheetTestedText.text = when {
            seconds == null -> context.getString(R.string.proxy_sheet_tested_never)
            seconds < 5 -> context.getString(R.string.proxy_sheet_tested_now)
            seconds < 60 -> context.getString(R.string.proxy_sheet_tested_seconds_ago, seconds.toInt())
            else -> context.getString(R.string.proxy_sheet_tested_minutes_ago, (seconds / 60).toInt())
        }
    }

    /** The rows of group [name] (index [index]) of [profile]: its nodes, delays and chosen node. */
    private fun rowsOf(profile: Profile, name: String, index: Int): List<ProxyPickerRow> {
        // A group with no details yet yields no rows.
        val details = adapter.proxyDetails[name] ?: return emptyList()
        // A pending choice for this profile and group, keyed "uuid|group", wins over the group's
        // current node.
        val chosen = adapter.pendingProxySelections["${profile.uuid}|$name"] ?: details.now
        // at is the node's position in the config, which the Config sort and its tie-breaks use.
        return details.proxies.mapIndexed { at, proxy ->
            ProxyPickerRow(name, index, proxy, at, adapter.selection.resolveProxyDelay(profile.uuid, proxy), proxy.name == chosen,
                providerNameForProxy(proxy.name))
        }
    }

    companion object {
        /** The rows of group [index], kept in [cachedRows] (for [cachedRowsGroupIndex]) until cleared. */
        @Suppress("UNCHECKED_CAST")
        fun rowsForCurrentGroup(
            cachedRows: Ref.ObjectRef<Any?>,
            cachedRowsGroupIndex: Ref.IntRef,
            sheet: ProxyPickerSheet,
            profile: Profile,
            groupNames: List<*>,
            index: Int,
        ): List<ProxyPickerRow> {
            // Cached rows are reused only when they belong to this index and are non-null; after a
            // reset to null and -1, or a change of group, they are rebuilt.
            if (cachedRowsGroupIndex.element == index) (cachedRows.element as List<ProxyPickerRow>?)?.let { return it }
            val rows = sheet.rowsOf(profile, groupNames[index] as String, index)
            // The cache holds one group at a time, so asking for another group replaces it.
            cachedRows.element = rows
            cachedRowsGroupIndex.element = index
            return rows
        }

        /** Shows the chosen sort and filter on their buttons. */
        fun updateControlLabels(binding: BottomSheetProxyGroupsBinding, sort: Ref.ObjectRef<Any?>, filter: Ref.ObjectRef<Any?>, context: Context) {
            binding.proxySheetSortButton.text = sortLabel(context, sort.element as ProxyPickerSort)
            binding.proxySheetFilterButton.text = filterLabel(context, filter.element as ProxyPickerFilter)
        }

        /** The label of [sort]. */
        fun sortLabel(context: Context, sort: ProxyPickerSort): String = context.getString(when (sort) {
            ProxyPickerSort.Config -> R.string.profile_proxy_sort_config
            ProxyPickerSort.Delay -> R.string.profile_proxy_sort_delay
            ProxyPickerSort.Name -> R.string.profile_proxy_sort_name
        })

        /** The label of [filter]. */
        fun filterLabel(context: Context, filter: ProxyPickerFilter): String = when (filter) {
            ProxyPickerFilter.All -> context.getString(R.string.profile_proxy_filter_all)
            ProxyPickerFilter.Group -> context.getString(R.string.profile_proxy_filter_group)
            ProxyPickerFilter.Selected -> context.getString(R.string.profile_proxy_filter_selected)
            ProxyPickerFilter.Tested -> context.getString(R.string.profile_proxy_filter_tested)
            is ProxyPickerFilter.Provider -> context.getString(R.string.profile_proxy_filter_provider, filter.name)
        }

        /** Shows the group layout ([dropdown] list or tabs) on its button. */
        fun bindLayoutButton(binding: BottomSheetProxyGroupsBinding, dropdown: Ref.BooleanRef, context: Context) {
            binding.proxySheetLayoutButton.text = context.getString(
                if (dropdown.element) R.string.profile_proxy_layout_dropdown else R.string.profile_proxy_layout_tabs
            )
        }

        /** Moves the focus to the chosen node row among [items] (on TV). */
        fun focusSelectedNode(binding: BottomSheetProxyGroupsBinding, items: java.util.AbstractList<*>) {
            // Takes the first selected node in any group. When that row isn't laid out, there is
            // no view holder and nothing is focused.
            val at = items.indexOfFirst { it is PickerItem.Node && it.row.selected }
            binding.proxySheetNodesList.findViewHolderForAdapterPosition(at)?.itemView?.requestFocus()
        }

        /** Orders rows by [sort]: as configured, by delay (unknown last), or by name. */
        private fun comparator(sort: ProxyPickerSort): Comparator<ProxyPickerRow> = when (sort) {
            // Config order is the node's position in its group's list.
            ProxyPickerSort.Config -> compareBy { it.configIndex }
            // Negative delays map to Int.MAX_VALUE and sort last; ties, including all negatives,
            // fall back to config order. Example: 120, -1, 80 becomes 80, 120, -1.
            ProxyPickerSort.Delay -> compareBy<ProxyPickerRow> { if (it.delayMs < 0) Int.MAX_VALUE else it.delayMs }.thenBy { it.configIndex }
            // Compared without case; because sortedWith is stable, equal names keep their prior
            // order.
            ProxyPickerSort.Name -> compareBy(String.CASE_INSENSITIVE_ORDER) { it: ProxyPickerRow -> it.proxy.name }
        }
    }
}
