/*
 * Wraps render as a one-argument function. Calling it with a group index re-renders the sheet for
 * that group, with the profile, binding, node adapter and shared state captured at construction.
 * The query, sort, filter, layout, scroll and cache are Ref holders, so each call sees their
 * current values.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context

import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile

import kotlin.jvm.internal.Ref

private class ProxySheetRenderFunction(
    private val context: Context,
    private val query: Ref.ObjectRef<Any?>,
    private val outer: ProxyPickerSheet,
    private val profile: Profile,
    private val groupNames: List<String>,
    private val sheet: BottomSheetProxyGroupsBinding,
    private val sort: Ref.ObjectRef<Any?>,
    private val dropdown: Ref.BooleanRef,
    private val nodeAdapter: ProxyNodeAdapter,
    private val filter: Ref.ObjectRef<Any?>,
    private val selectedScrolledGroupIndex: Ref.ObjectRef<Any?>,
    private val tv: Boolean,
    private val cachedRows: Ref.ObjectRef<Any?>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val expandedGroups: Set<String>,
) : Function1<Int, Unit> {

    /**
     * value becomes render's initial, which render also stores as the profile's selected group.
     */
    override operator fun invoke(value: Int) {
        outer.render(profile, sheet, dropdown, groupNames, nodeAdapter, query, sort, filter, context, selectedScrolledGroupIndex, tv, cachedRows, cachedRowsGroupIndex, expandedGroups, value)
    }
}
