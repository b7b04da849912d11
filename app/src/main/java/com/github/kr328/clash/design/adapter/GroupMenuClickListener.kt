/*
 * Handles a tap in the sort popup menu: the item id picks an entry from options, it is written
 * into the shared sort reference, the control labels are refreshed, and the picker sheet
 * re-renders with the current filter, query and expansion state. The label update comes before
 * render, and both read the same Ref holders as the filter menu listener.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.MenuItem
import android.widget.PopupMenu
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.Ref

internal class GroupMenuClickListener(
    private val sort: Ref.ObjectRef<Any?>,
    private val options: List<Any?>,
    private val picker: ProxyPickerSheet,
    private val profile: Profile,
    private val groupNames: List<Any?>,
    private val binding: BottomSheetProxyGroupsBinding,
    private val filter: Ref.ObjectRef<Any?>,
    private val context: Context,
    private val dropdown: Ref.BooleanRef,
    private val nodeAdapter: ProxyNodeAdapter,
    private val query: Ref.ObjectRef<Any?>,
    private val selectedScrolledGroupIndex: Ref.ObjectRef<Any?>,
    private val tv: Boolean,
    private val cachedRows: Ref.ObjectRef<Any?>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val expandedGroups: MutableSet<String>
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val selectedSort = when {
            // An id in 0 until options.size picks that option as it is; any other id falls back to
            // ProxyPickerSort.Config.
            item.getItemId() >= 0 && item.getItemId() < options.size -> options.get(item.getItemId())
            else -> ProxyPickerSort.Config
        }
        sort.element = selectedSort
        ProxyPickerSheet.updateControlLabels(binding,
            sort,
            filter,
            context
        )
        // Takes the group index saved for this profile, defaulting to 0, and clamps it to the last
        // group before rendering.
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
