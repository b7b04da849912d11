package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.MenuItem
import android.widget.PopupMenu
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.Ref

internal class FilterMenuClickListener(
    private val filterRef: Ref.ObjectRef<Any?>,
    private val providers: List<String>,
    private val filters: List<Any?>,
    private val picker: ProxyPickerSheet,
    private val profile: Profile,
    private val groups: List<Any?>,
    private val binding: BottomSheetProxyGroupsBinding,
    private val sortRef: Ref.ObjectRef<Any?>,
    private val context: Context,
    private val boolRef: Ref.BooleanRef,
    private val adapter: ProxyNodeAdapter,
    private val labelRef: Ref.ObjectRef<Any?>,
    private val nodeRef: Ref.ObjectRef<Any?>,
    private val flag: Boolean,
    private val pingRef: Ref.ObjectRef<Any?>,
    private val indexRef: Ref.IntRef,
    private val expandedGroups: MutableSet<String>,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Item ids from 100 upwards select a provider filter
        val selectedFilter = when {
            // For example id 102 picks providers[2]; an id beyond the list falls back to All.
            item.getItemId() >= 100 -> {
                providers.getOrNull(item.getItemId() - 100 )?.let { ProxyPickerFilter.Provider(it) }
                    ?: ProxyPickerFilter.All
            }
            // Ids from 0 up to the size of filters map straight to that filter; anything else
            // shows All.
            item.getItemId() >= 0 && item.getItemId() < filters.size -> filters[item.getItemId()] as ProxyPickerFilter
            else -> ProxyPickerFilter.All
        }

        // The filter is stored before the labels update so updateControlLabels shows the new
        // choice.
        filterRef.element = selectedFilter
        ProxyPickerSheet.updateControlLabels(binding,
            sortRef,
            filterRef,
            context
        )
        // The saved group index for this profile is reused, defaulting to 0, so the same group
        // stays in view.
        val selectedIndex = picker.adapter
            .selectedGroupIndex[profile.uuid]
            ?: 0
        // Arguments follow the same order as the sort menu's render call, not
        // HeaderToggleHandler's.
        picker.render(profile,
            binding,
            boolRef,
            groups,
            adapter,
            labelRef,
            sortRef,
            filterRef,
            context,
            nodeRef,
            flag,
            pingRef,
            indexRef,
            expandedGroups,
            selectedIndex.coerceIn(
                0,
                groups.lastIndex
            )
        )
        return true
    }
}
