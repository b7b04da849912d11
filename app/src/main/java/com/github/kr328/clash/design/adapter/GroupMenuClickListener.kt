package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.MenuItem
import android.widget.PopupMenu
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.Ref

internal class GroupMenuClickListener(
    private val sortRef: Ref.ObjectRef<Any?>,
    private val sorts: List<Any?>,
    private val picker: ProxyPickerSheet,
    private val profile: Profile,
    private val groups: List<Any?>,
    private val binding: BottomSheetProxyGroupsBinding,
    private val filterRef: Ref.ObjectRef<Any?>,
    private val context: Context,
    private val boolRef: Ref.BooleanRef,
    private val adapter: ProxyNodeAdapter,
    private val labelRef: Ref.ObjectRef<Any?>,
    private val nodeRef: Ref.ObjectRef<Any?>,
    private val flag: Boolean,
    private val pingRef: Ref.ObjectRef<Any?>,
    private val indexRef: Ref.IntRef,
    private val expandedGroups: MutableSet<String>
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val selectedSort = when {
            // The menu item id is used as an index into sorts; an id outside the list falls back
            // to the Config sort.
            item.getItemId() >= 0 && item.getItemId() < sorts.size -> sorts.get(item.getItemId())
            else -> ProxyPickerSort.Config
        }
        // The sort is stored before the labels update so updateControlLabels reads the new choice.
        sortRef.element = selectedSort
        ProxyPickerSheet.updateControlLabels(binding,
            sortRef,
            filterRef,
            context
        )
        // The saved group index for this profile defaults to 0 when none is recorded.
        val selectedIndex = picker.adapter
            .selectedGroupIndex[profile.uuid]
            ?: 0
        // The arguments here come in a different order from HeaderToggleHandler's call to the same
        // render function.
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
