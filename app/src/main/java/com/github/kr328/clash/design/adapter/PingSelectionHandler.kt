package com.github.kr328.clash.design.adapter

import android.content.Context
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.Ref

internal class PingSelectionHandler(
    private val context: Context,
    private val sortRef: Ref.ObjectRef<Any?>,
    private val picker: ProxyPickerSheet,
    private val profile: Profile,
    private val groups: List<Any?>,
    private val binding: BottomSheetProxyGroupsBinding,
    private val filterRef: Ref.ObjectRef<Any?>,
    private val boolRef: Ref.BooleanRef,
    private val adapter: ProxyNodeAdapter,
    private val labelRef: Ref.ObjectRef<Any?>,
    private val nodeRef: Ref.ObjectRef<Any?>,
    private val flag: Boolean,
    private val pingRef: Ref.ObjectRef<Any?>,
    private val indexRef: Ref.IntRef,
    private val expandedGroups: MutableSet<String>
) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The first argument is the group index to render and the second the group name to report.
        val index = (p1 as Int).toInt()
        val target = (p2 as String)
        // Render comes first, then the group is reported as visible, the reverse of
        // HeaderToggleHandler's order.
        picker.render(profile,
            binding,
            boolRef,
            groups,
            adapter,
            sortRef,
            filterRef,
            labelRef,
            context,
            nodeRef,
            flag,
            pingRef,
            indexRef,
            expandedGroups,
            index
        )
        picker.adapter.reportVisibleGroup(profile,
            target,
            true
        )
        return Unit
    }
}
