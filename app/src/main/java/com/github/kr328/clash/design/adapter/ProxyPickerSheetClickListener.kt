package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import kotlin.jvm.internal.Ref

/**
 * One listener class for three buttons; classId, fixed by whichever secondary constructor is used,
 * decides the behaviour: 0 opens the sort menu, 1 the filter menu, anything else toggles the
 * layout.
 */
class ProxyPickerSheetClickListener private constructor(
    private val classId: Int
) : View.OnClickListener {
    private lateinit var selectedRef: Ref.ObjectRef<Any?>
    private lateinit var sheet: ProxyPickerSheet
    private lateinit var profile: Profile
    private lateinit var groups: List<Any?>
    private lateinit var binding: BottomSheetProxyGroupsBinding
    private lateinit var filterRef: Ref.ObjectRef<Any?>
    private lateinit var dropdownToggle: Ref.BooleanRef
    private lateinit var adapter: ProxyNodeAdapter
    private lateinit var sortRef: Ref.ObjectRef<Any?>
    private lateinit var dropdownRef: Ref.ObjectRef<Any?>
    private var showGroupInSubtitle: Boolean = false
    private lateinit var headerRef: Ref.ObjectRef<Any?>
    private lateinit var groupIndexRef: Ref.IntRef
    private lateinit var expandedGroups: MutableSet<String>
    private lateinit var context: Context

    /**
     * Builds the sort-button listener (classId 0); the field set is the same for every
     * constructor, only parameter order differs.
     */
    constructor(
        context: Context,
        selectedRef: Ref.ObjectRef<Any?>,
        sheet: ProxyPickerSheet,
        profile: Profile,
        groups: List<Any?>,
        binding: BottomSheetProxyGroupsBinding,
        filterRef: Ref.ObjectRef<Any?>,
        dropdownToggle: Ref.BooleanRef,
        adapter: ProxyNodeAdapter,
        sortRef: Ref.ObjectRef<Any?>,
        dropdownRef: Ref.ObjectRef<Any?>,
        showGroupInSubtitle: Boolean,
        headerRef: Ref.ObjectRef<Any?>,
        groupIndexRef: Ref.IntRef,
        expandedGroups: MutableSet<String>
    ) : this(0) {
        this.context = context
        this.selectedRef = selectedRef
        this.sheet = sheet
        this.profile = profile
        this.groups = groups
        this.binding = binding
        this.filterRef = filterRef
        this.dropdownToggle = dropdownToggle
        this.adapter = adapter
        this.sortRef = sortRef
        this.dropdownRef = dropdownRef
        this.showGroupInSubtitle = showGroupInSubtitle
        this.headerRef = headerRef
        this.groupIndexRef = groupIndexRef
        this.expandedGroups = expandedGroups
    }

    /**
     * Builds the filter-button listener (classId 1).
     */
    constructor(
        sheet: ProxyPickerSheet,
        profile: Profile,
        groups: List<Any?>,
        context: Context,
        selectedRef: Ref.ObjectRef<Any?>,
        groupIndexRef: Ref.IntRef,
        filterRef: Ref.ObjectRef<Any?>,
        binding: BottomSheetProxyGroupsBinding,
        sortRef: Ref.ObjectRef<Any?>,
        dropdownToggle: Ref.BooleanRef,
        adapter: ProxyNodeAdapter,
        dropdownRef: Ref.ObjectRef<Any?>,
        headerRef: Ref.ObjectRef<Any?>,
        showGroupInSubtitle: Boolean,
        expandedGroups: MutableSet<String>
    ) : this(1) {
        this.sheet = sheet
        this.profile = profile
        this.groups = groups
        this.context = context
        this.selectedRef = selectedRef
        this.groupIndexRef = groupIndexRef
        this.filterRef = filterRef
        this.binding = binding
        this.sortRef = sortRef
        this.dropdownToggle = dropdownToggle
        this.adapter = adapter
        this.dropdownRef = dropdownRef
        this.headerRef = headerRef
        this.showGroupInSubtitle = showGroupInSubtitle
        this.expandedGroups = expandedGroups
    }

    /**
     * Builds the layout-toggle listener (classId 2).
     */
    constructor(
        dropdownToggle: Ref.BooleanRef,
        sheet: ProxyPickerSheet,
        selectedRef: Ref.ObjectRef<Any?>,
        profile: Profile,
        groups: List<Any?>,
        binding: BottomSheetProxyGroupsBinding,
        context: Context,
        adapter: ProxyNodeAdapter,
        filterRef: Ref.ObjectRef<Any?>,
        sortRef: Ref.ObjectRef<Any?>,
        dropdownRef: Ref.ObjectRef<Any?>,
        showGroupInSubtitle: Boolean,
        headerRef: Ref.ObjectRef<Any?>,
        groupIndexRef: Ref.IntRef,
        expandedGroups: MutableSet<String>
    ) : this(2) {
        this.dropdownToggle = dropdownToggle
        this.sheet = sheet
        this.selectedRef = selectedRef
        this.profile = profile
        this.groups = groups
        this.binding = binding
        this.context = context
        this.adapter = adapter
        this.filterRef = filterRef
        this.sortRef = sortRef
        this.dropdownRef = dropdownRef
        this.showGroupInSubtitle = showGroupInSubtitle
        this.headerRef = headerRef
        this.groupIndexRef = groupIndexRef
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

                // Menu item id and order equal the index in options, so the menu listener can map
                // a clicked id straight back to options[id].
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
                        sortRef,
                        options,
                        sheet,
                        profile,
                        groups,
                        binding,
                        filterRef,
                        context,
                        dropdownToggle,
                        adapter,
                        dropdownRef,
                        headerRef,
                        showGroupInSubtitle,
                        selectedRef,
                        groupIndexRef,
                        expandedGroups
                    )
                )
                popup.show()
            }

            1 -> {
                // only filters the currently selected group (group-aware): none without groups
                if (groups.isEmpty()) return
                val anyOwner =
                    (sheet.adapter.selectedGroupIndex[profile.uuid]) ?: 0
                // Clamps a stale index to the current group list.
                val curIndex = anyOwner.coerceIn(0, groups.lastIndex)

                val currentRows =
                    ProxyPickerSheet.rowsForCurrentGroup(selectedRef, groupIndexRef, sheet, profile, groups, curIndex)

                // Rows without a provider are dropped; names are de-duplicated and sorted
                // case-insensitively so the menu order is stable.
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

                // Fixed filters take ids 0 to 3, matching their index in fixedFilters.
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
                // Provider ids start at 100 so they never collide with the fixed-filter ids; for
                // example the third provider gets id 102 and maps back to providerNames[2].
                providerNames.forEachIndexed { idx, provider ->
                    popup.menu.add(
                        0,
                        providerOffset + idx,
                        providerOffset + idx,
                        context.getString(R.string.profile_proxy_filter_provider, provider)
                    )
                }

                popup.setOnMenuItemClickListener(
                    FilterMenuClickListener(
                        filterRef,
                        providerNames,
                        fixedFilters,
                        sheet,
                        profile,
                        groups,
                        binding,
                        sortRef,
                        context,
                        dropdownToggle,
                        adapter,
                        dropdownRef,
                        headerRef,
                        showGroupInSubtitle,
                        selectedRef,
                        groupIndexRef,
                        expandedGroups
                    )
                )

                popup.show()
            }

            else -> {
                // Flips between dropdown and tabs; the string saved below is "dropdown" when the
                // flag is true and "tabs" otherwise.
                dropdownToggle.element = !dropdownToggle.element

                // persist layout choice
                sheet.adapter.writeProxyGroupLayout.invoke(if (dropdownToggle.element) "dropdown" else "tabs")

                // rebuild layout button
                ProxyPickerSheet.bindLayoutButton(binding, dropdownToggle, context)

                // Clears the cached rows before re-rendering so the new layout builds them afresh.
                selectedRef.element = null

                val anyOwner =
                    (sheet.adapter.selectedGroupIndex[profile.uuid]) ?: 0
                // Same clamping as the filter branch, so render always receives an index inside
                // groups when the list is non-empty.
                val safeIndex = anyOwner.coerceIn(0, maxOf(groups.lastIndex, 0))

                sheet.render(profile,
                    binding,
                    dropdownToggle,
                    groups,
                    adapter,
                    dropdownRef,
                    sortRef,
                    filterRef,
                    context,
                    headerRef,
                    showGroupInSubtitle,
                    selectedRef,
                    groupIndexRef,
                    expandedGroups,
                    safeIndex,
                )
            }
        }
    }
}
