/*
 * Handles clicks on three proxy picker sheet buttons: opening the sort menu, opening the filter
 * menu, or switching between dropdown and tab layouts. Which action runs is fixed at construction
 * by the secondary constructor used, each passing its own id to the private primary one. All
 * constructors take the same shared state, including Ref boxes for cached rows, filter, sort,
 * query and the layout flag, so writes made here or by the menu listeners are seen by the sheet
 * and the other listeners. Menu choices go to GroupMenuClickListener or FilterMenuClickListener
 * along with that state, while the layout toggle calls sheet.render directly.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import kotlin.jvm.internal.Ref

/**
 * The classId chooses the branch in onClick: 0 opens the sort menu, 1 the filter menu, and any
 * other value runs the layout toggle.
 */
class ProxyPickerSheetClickListener private constructor(
    private val classId: Int
) : View.OnClickListener {
    /**
     * Every secondary constructor assigns all lateinit fields, and the primary constructor is
     * private, so none is read uninitialized in onClick.
     */
    private lateinit var cachedRows: Ref.ObjectRef<Any?>
    private lateinit var sheet: ProxyPickerSheet
    private lateinit var profile: Profile
    private lateinit var groupNames: List<Any?>
    private lateinit var binding: BottomSheetProxyGroupsBinding
    private lateinit var filter: Ref.ObjectRef<Any?>
    private lateinit var dropdown: Ref.BooleanRef
    private lateinit var nodeAdapter: ProxyNodeAdapter
    private lateinit var sort: Ref.ObjectRef<Any?>
    private lateinit var query: Ref.ObjectRef<Any?>
    private var tv: Boolean = false
    private lateinit var selectedScrolledGroupIndex: Ref.ObjectRef<Any?>
    private lateinit var cachedRowsGroupIndex: Ref.IntRef
    private lateinit var expandedGroups: MutableSet<String>
    private lateinit var context: Context

    /**
     * The three secondary constructors take the same fifteen values in different orders; the order
     * is what makes their JVM signatures distinct, so the argument order at the call site selects
     * the action, here id 0.
     */
    constructor(
        context: Context,
        cachedRows: Ref.ObjectRef<Any?>,
        sheet: ProxyPickerSheet,
        profile: Profile,
        groupNames: List<Any?>,
        binding: BottomSheetProxyGroupsBinding,
        filter: Ref.ObjectRef<Any?>,
        dropdown: Ref.BooleanRef,
        nodeAdapter: ProxyNodeAdapter,
        sort: Ref.ObjectRef<Any?>,
        query: Ref.ObjectRef<Any?>,
        tv: Boolean,
        selectedScrolledGroupIndex: Ref.ObjectRef<Any?>,
        cachedRowsGroupIndex: Ref.IntRef,
        expandedGroups: MutableSet<String>
    ) : this(0) {
        this.context = context
        this.cachedRows = cachedRows
        this.sheet = sheet
        this.profile = profile
        this.groupNames = groupNames
        this.binding = binding
        this.filter = filter
        this.dropdown = dropdown
        this.nodeAdapter = nodeAdapter
        this.sort = sort
        this.query = query
        this.tv = tv
        this.selectedScrolledGroupIndex = selectedScrolledGroupIndex
        this.cachedRowsGroupIndex = cachedRowsGroupIndex
        this.expandedGroups = expandedGroups
    }

    /**
     * This parameter order selects the filter menu, id 1.
     */
    constructor(
        sheet: ProxyPickerSheet,
        profile: Profile,
        groupNames: List<Any?>,
        context: Context,
        cachedRows: Ref.ObjectRef<Any?>,
        cachedRowsGroupIndex: Ref.IntRef,
        filter: Ref.ObjectRef<Any?>,
        binding: BottomSheetProxyGroupsBinding,
        sort: Ref.ObjectRef<Any?>,
        dropdown: Ref.BooleanRef,
        nodeAdapter: ProxyNodeAdapter,
        query: Ref.ObjectRef<Any?>,
        selectedScrolledGroupIndex: Ref.ObjectRef<Any?>,
        tv: Boolean,
        expandedGroups: MutableSet<String>
    ) : this(1) {
        this.sheet = sheet
        this.profile = profile
        this.groupNames = groupNames
        this.context = context
        this.cachedRows = cachedRows
        this.cachedRowsGroupIndex = cachedRowsGroupIndex
        this.filter = filter
        this.binding = binding
        this.sort = sort
        this.dropdown = dropdown
        this.nodeAdapter = nodeAdapter
        this.query = query
        this.selectedScrolledGroupIndex = selectedScrolledGroupIndex
        this.tv = tv
        this.expandedGroups = expandedGroups
    }

    /**
     * This parameter order selects the layout toggle, id 2.
     */
    constructor(
        dropdown: Ref.BooleanRef,
        sheet: ProxyPickerSheet,
        cachedRows: Ref.ObjectRef<Any?>,
        profile: Profile,
        groupNames: List<Any?>,
        binding: BottomSheetProxyGroupsBinding,
        context: Context,
        nodeAdapter: ProxyNodeAdapter,
        filter: Ref.ObjectRef<Any?>,
        sort: Ref.ObjectRef<Any?>,
        query: Ref.ObjectRef<Any?>,
        tv: Boolean,
        selectedScrolledGroupIndex: Ref.ObjectRef<Any?>,
        cachedRowsGroupIndex: Ref.IntRef,
        expandedGroups: MutableSet<String>
    ) : this(2) {
        this.dropdown = dropdown
        this.sheet = sheet
        this.cachedRows = cachedRows
        this.profile = profile
        this.groupNames = groupNames
        this.binding = binding
        this.context = context
        this.nodeAdapter = nodeAdapter
        this.filter = filter
        this.sort = sort
        this.query = query
        this.tv = tv
        this.selectedScrolledGroupIndex = selectedScrolledGroupIndex
        this.cachedRowsGroupIndex = cachedRowsGroupIndex
        this.expandedGroups = expandedGroups
    }

    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                val popup = PopupMenu(context, view)
                val options = listOf(
                    ProxyPickerSort.Config,
                    ProxyPickerSort.Delay,
                    ProxyPickerSort.Name
                )

                // Each sort option's menu id and order equal its index in options, so Delay gets
                // id 1; the same options list is handed to GroupMenuClickListener.
                options.forEachIndexed { idx, option ->
                    popup.menu.add(
                        0,
                        idx,
                        idx,
                        ProxyPickerSheet.sortLabel(context, option)
                    )
                }

                popup.setOnMenuItemClickListener(
                    GroupMenuClickListener(
                        sort,
                        options,
                        sheet,
                        profile,
                        groupNames,
                        binding,
                        filter,
                        context,
                        dropdown,
                        nodeAdapter,
                        query,
                        selectedScrolledGroupIndex,
                        tv,
                        cachedRows,
                        cachedRowsGroupIndex,
                        expandedGroups
                    )
                )
                popup.show()
            }

            1 -> {
                // only filters the currently selected group (group-aware): none without groups
                if (groupNames.isEmpty()) return
                // The selected group is stored per profile uuid, and a profile with no entry falls
                // back to group 0; a stored 5 with three groups becomes 2 on the next line, and
                // the empty check above keeps the range 0..lastIndex non-empty, which coerceIn
                // requires.
                val anyOwner =
                    (sheet.adapter.selectedGroupIndex[profile.uuid]) ?: 0
                // Clamps a stale index to the current group list.
                val curIndex = anyOwner.coerceIn(0, groupNames.lastIndex)

                // The cache boxes are passed along, so the provider list below reflects only the
                // rows of the group at curIndex.
                val currentRows =
                    ProxyPickerSheet.rowsForCurrentGroup(cachedRows, cachedRowsGroupIndex, sheet, profile, groupNames, curIndex)

                // Rows without a provider are dropped, duplicates are removed by exact string, and
                // the rest are sorted ignoring case: providers b, null, A, b give A, b.
                val providerNames = currentRows
                    .mapNotNull { it.provider }
                    .distinct()
                    .sortedWith(String.CASE_INSENSITIVE_ORDER)

                val popup = PopupMenu(context, view)

                // Fixed filter list (All + built-ins + providers)
                val fixedFilters = listOf(
                    ProxyPickerFilter.All,
                    ProxyPickerFilter.Group,
                    ProxyPickerFilter.Selected,
                    ProxyPickerFilter.Tested
                )

                // The fixed filters take ids and order 0 to 3, matching their index in
                // fixedFilters.
                fixedFilters.forEachIndexed { idx, option ->
                    popup.menu.add(
                        0,
                        idx,
                        idx,
                        ProxyPickerSheet.filterLabel(context, option)
                    )
                }

                // Provider entries use item ids starting at 100
                val providerOffset = 100
                // Providers follow the fixed entries in the menu; the second provider gets id and
                // order 101, which cannot collide with the fixed ids 0 to 3.
                providerNames.forEachIndexed { idx, provider ->
                    popup.menu.add(
                        0,
                        providerOffset + idx,
                        providerOffset + idx,
                        context.getString(R.string.profile_proxy_filter_provider, provider)
                    )
                }

                // The listener gets the same providerNames and fixedFilters lists that were used
                // to build the menu items.
                popup.setOnMenuItemClickListener(
                    FilterMenuClickListener(
                        filter,
                        providerNames,
                        fixedFilters,
                        sheet,
                        profile,
                        groupNames,
                        binding,
                        sort,
                        context,
                        dropdown,
                        nodeAdapter,
                        query,
                        selectedScrolledGroupIndex,
                        tv,
                        cachedRows,
                        cachedRowsGroupIndex,
                        expandedGroups
                    )
                )

                popup.show()
            }

            else -> {
                // Flips the shared flag in place, so every holder of this Ref sees the new layout
                // choice.
                dropdown.element = !dropdown.element

                // persist layout choice
                sheet.adapter.writeProxyGroupLayout.invoke(if (dropdown.element) "dropdown" else "tabs")

                // rebuild layout button
                ProxyPickerSheet.bindLayoutButton(binding, dropdown, context)

                // Clears the cached rows before re-rendering so the new layout builds them afresh.
                cachedRows.element = null

                val anyOwner =
                    (sheet.adapter.selectedGroupIndex[profile.uuid]) ?: 0
                // maxOf keeps the range at least 0..0, so coerceIn stays valid and yields 0 when
                // there are no groups; unlike the filter branch, this one does not return on an
                // empty list.
                val safeIndex = anyOwner.coerceIn(0, maxOf(groupNames.lastIndex, 0))

                // Passes the same shared boxes back to render along with the clamped group index.
                sheet.render(profile,
                    binding,
                    dropdown,
                    groupNames,
                    nodeAdapter,
                    query,
                    sort,
                    filter,
                    context,
                    selectedScrolledGroupIndex,
                    tv,
                    cachedRows,
                    cachedRowsGroupIndex,
                    expandedGroups,
                    safeIndex,
                )
            }
        }
    }
}
