/*
 * Turns a tap in the proxy filter popup menu into a ProxyPickerFilter, stores it in the shared
 * filter reference, refreshes the control labels and re-renders the picker sheet. The Ref holders
 * are shared with the sheet's other listeners, so writing filter.element changes what every later
 * render sees.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.MenuItem
import android.widget.PopupMenu
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.Ref

internal class FilterMenuClickListener(
    private val filter: Ref.ObjectRef<Any?>,
    private val providerNames: List<String>,
    private val fixedFilters: List<Any?>,
    private val picker: ProxyPickerSheet,
    private val profile: Profile,
    private val groupNames: List<Any?>,
    private val binding: BottomSheetProxyGroupsBinding,
    private val sort: Ref.ObjectRef<Any?>,
    private val context: Context,
    private val dropdown: Ref.BooleanRef,
    private val nodeAdapter: ProxyNodeAdapter,
    private val query: Ref.ObjectRef<Any?>,
    private val selectedScrolledGroupIndex: Ref.ObjectRef<Any?>,
    private val tv: Boolean,
    private val cachedRows: Ref.ObjectRef<Any?>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val expandedGroups: MutableSet<String>,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Item ids from 100 upwards select a provider filter
        val selectedFilter = when {
            // Provider ids are offset by 100: id 102 picks providerNames[2], and an id past the
            // end of that list falls back to All.
            item.getItemId() >= 100 -> {
                providerNames.getOrNull(item.getItemId() - 100 )?.let { ProxyPickerFilter.Provider(it) }
                    ?: ProxyPickerFilter.All
            }
            // Ids below 100 index fixedFilters directly; a negative id, or one at or above its
            // size, falls to the else branch.
            item.getItemId() >= 0 && item.getItemId() < fixedFilters.size -> fixedFilters[item.getItemId()] as ProxyPickerFilter
            else -> ProxyPickerFilter.All
        }

        filter.element = selectedFilter
        ProxyPickerSheet.updateControlLabels(binding,
            sort,
            filter,
            context
        )
        // Reuses the group index saved for this profile, or 0 if none is saved, and clamps it to
        // the group list, so a stored 7 with five groups renders group 4.
        val selectedIndex = picker.adapter
            .selectedGroupIndex[profile.uuid]
            ?: 0
        picker.render(profile,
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
            selectedIndex.coerceIn(
                0,
                groupNames.lastIndex
            )
        )
        return true
    }
}
