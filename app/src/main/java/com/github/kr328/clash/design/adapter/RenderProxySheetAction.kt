package com.github.kr328.clash.design.adapter

import android.content.Context

import androidx.appcompat.app.AppCompatDialog

import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile

import kotlin.jvm.internal.Ref

/** Re-renders the proxy sheet while the dialog is showing and the bound profile differs. */
internal class RenderProxySheetAction(
    private val dialog: AppCompatDialog,
    private val picker: ProxyPickerSheet,
    private val profile: Profile,
    private val groupNames: List<*>,
    private val cachedRows: Ref.ObjectRef<Any?>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val binding: BottomSheetProxyGroupsBinding,
    private val dropdown: Ref.BooleanRef,
    private val nodeAdapter: ProxyNodeAdapter,
    private val query: Ref.ObjectRef<Any?>,
    private val sort: Ref.ObjectRef<Any?>,
    private val filter: Ref.ObjectRef<Any?>,
    private val context: Context,
    private val selectedScrolledGroupIndex: Ref.ObjectRef<Any?>,
    private val tv: Boolean,
    private val expandedGroups: Set<*>,
) : () -> Unit {
    override fun invoke() {
        if (!dialog.isShowing) return
        // Skips the re-render when the state delegate already equals this profile's uuid.
        if (picker.adapter.pingingProfileUuid == profile.uuid) return
        // The cached rows are dropped before rendering, so the render builds them again.
        cachedRows.element = null
        cachedRowsGroupIndex.element = -1
        val restoreRaw =
            picker.adapter.selectedGroupIndex[profile.uuid]
                ?: 0
        // The stored group index may be stale, so it is clamped into the group list; for example a
        // saved 7 with 3 groups becomes 2.
        val restore = restoreRaw.coerceIn(0, maxOf(groupNames.lastIndex, 0))
        picker.render(profile, binding, dropdown, groupNames, nodeAdapter, query, sort, filter, context, selectedScrolledGroupIndex, tv, cachedRows, cachedRowsGroupIndex, expandedGroups, restore)
    }
}
