package com.github.kr328.clash.design.adapter

import android.content.Context
import com.caverock.androidsvg.SVG
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.Ref

/**
 * Applies a new search query and redraws the sheet, starting from the group index saved for this
 * profile. The Ref holders are shared with the caller, so their changes stay visible there.
 */
internal class ProxyPickerSheetRenderRunnable(
    private val query: Ref.ObjectRef<String>,
    private val newQuery: String,
    private val svg: SVG,
    private val profile: Profile,
    private val groupNames: List<String>,
    private val sheet: BottomSheetProxyGroupsBinding,
    private val dropdown: Ref.BooleanRef,
    private val nodeAdapter: ProxyPickerSheet.ProxyNodeAdapter,
    private val sort: Ref.ObjectRef<ProxyNodeSort>,
    private val filter: Ref.ObjectRef<ProxyNodeFilter>,
    private val context: Context,
    private val selectedScrolledGroupIndex: Ref.ObjectRef<Int>,
    private val tv: Boolean,
    private val cachedRows: Ref.ObjectRef<List<PickerItem>?>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val expandedGroups: Set<String>
) : Runnable {
    override fun run() {
        val qs = newQuery
        query.element = qs
        val overrides = (svg.rootElement as ProfileAdapter).selectedGroupIndex
        val savedIdx = overrides[profile.uuid] ?: 0
        // coerceIn keeps a stale saved index within range when the group list has shrunk. With no
        // groups, lastIndex is -1 and coerceIn throws.
        val initial = savedIdx.coerceIn(0, groupNames.lastIndex)
        SVG.`showProxySheet$render`(
            svg, profile, sheet, dropdown, groupNames, nodeAdapter, query,
            sort, filter, context, selectedScrolledGroupIndex, tv, cachedRows, cachedRowsGroupIndex, expandedGroups,
            initial
        )
    }
}
