/*
 * Applies a new search query to a profile's proxy picker sheet and re-renders it, packaged as a
 * Runnable so the work can be posted and run later. It writes the query into the shared query
 * holder first, and then calls render with that same holder plus the sort, filter and cache
 * holders. The render starts from the profile's saved group index.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.Ref

internal class ProxyPickerSheetRenderRunnable(
    private val query: Ref.ObjectRef<Any?>,
    private val newQuery: String,
    private val picker: ProxyPickerSheet,
    private val profile: Profile,
    private val groupNames: List<String>,
    private val sheet: BottomSheetProxyGroupsBinding,
    private val dropdown: Ref.BooleanRef,
    private val nodeAdapter: ProxyNodeAdapter,
    private val sort: Ref.ObjectRef<Any?>,
    private val filter: Ref.ObjectRef<Any?>,
    private val context: Context,
    private val selectedScrolledGroupIndex: Ref.ObjectRef<Any?>,
    private val tv: Boolean,
    private val cachedRows: Ref.ObjectRef<Any?>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val expandedGroups: Set<String>
) : Runnable {
    override fun run() {
        val qs = newQuery
        // The query is written before render so that render reads the new value through the shared
        // holder.
        query.element = qs
        val overrides = picker.adapter.selectedGroupIndex
        // A profile with no saved entry starts at group 0.
        val savedIdx = overrides[profile.uuid] ?: 0
        // coerceIn keeps a stale saved index within range when the group list has shrunk (0 with
        // no groups).
        val initial = savedIdx.coerceIn(0, maxOf(groupNames.lastIndex, 0))
        picker.render(profile, sheet, dropdown, groupNames, nodeAdapter, query,
            sort, filter, context, selectedScrolledGroupIndex, tv, cachedRows, cachedRowsGroupIndex, expandedGroups,
            initial
        )
    }
}
