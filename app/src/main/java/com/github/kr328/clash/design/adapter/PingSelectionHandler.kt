/*
 * Receives a group index and a group name from a ping selection, re-renders the picker sheet at
 * that index with the shared query, sort, filter and expansion state, and then reports that group
 * as visible to the adapter.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.Ref

internal class PingSelectionHandler(
    private val context: Context,
    private val query: Ref.ObjectRef<Any?>,
    private val picker: ProxyPickerSheet,
    private val profile: Profile,
    private val groupNames: List<Any?>,
    private val binding: BottomSheetProxyGroupsBinding,
    private val sort: Ref.ObjectRef<Any?>,
    private val dropdown: Ref.BooleanRef,
    private val nodeAdapter: ProxyNodeAdapter,
    private val filter: Ref.ObjectRef<Any?>,
    private val selectedScrolledGroupIndex: Ref.ObjectRef<Any?>,
    private val tv: Boolean,
    private val cachedRows: Ref.ObjectRef<Any?>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val expandedGroups: MutableSet<String>
) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 must be an Int and p2 a String; other types throw ClassCastException before anything
        // renders.
        val index = (p1 as Int).toInt()
        val target = (p2 as String)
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
            index
        )
        // The report runs after render has used index, and target is not checked against
        // groupNames[index].
        picker.adapter.reportVisibleGroup(profile,
            target,
            true
        )
        return Unit
    }
}
