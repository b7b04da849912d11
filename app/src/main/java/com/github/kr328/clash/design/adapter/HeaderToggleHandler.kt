/*
 * Toggles a group header's membership in expandedGroups, records the tapped group as
 * selectedScrolledGroupIndex and re-renders the picker sheet at that group's index. Because
 * expandedGroups is shared with the other listeners, the toggle persists into every later render.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.Ref

internal class HeaderToggleHandler(
    private val context: Context,
    private val selectedScrolledGroupIndex: Ref.ObjectRef<Any?>,
    private val picker: ProxyPickerSheet,
    private val profile: Profile,
    private val groupNames: List<Any?>,
    private val binding: BottomSheetProxyGroupsBinding,
    private val query: Ref.ObjectRef<Any?>,
    private val dropdown: Ref.BooleanRef,
    private val nodeAdapter: ProxyNodeAdapter,
    private val sort: Ref.ObjectRef<Any?>,
    private val filter: Ref.ObjectRef<Any?>,
    private val tv: Boolean,
    private val cachedRows: Ref.ObjectRef<Any?>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val expandedGroups: MutableSet<String>
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val header: PickerItem.Header = (p1 as PickerItem.Header)
        // remove returns true when the group was present, so a present group is simply taken out;
        // an absent group makes the flag true, is added back and is reported visible to the
        // adapter.
        val isCollapsing = !expandedGroups.remove(header.groupName)
        if (isCollapsing) {
            expandedGroups.add(header.groupName)
            picker.adapter.reportVisibleGroup(profile, header.groupName, true)
        }
        // Store the tapped group before rendering so later handlers that read selectedScrolledGroupIndex see this
        // group.
        selectedScrolledGroupIndex.element = header.groupIndex
        // Renders at the header's own groupIndex rather than at the group index stored in the
        // adapter.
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
            header.groupIndex
        )
        return Unit
    }
}
