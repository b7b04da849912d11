/*
 * Starts a latency test for every proxy listed under a tapped group header, using the picker's
 * cached rows and refresh runnable.
 */
package com.github.kr328.clash.design.adapter

import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.Ref

internal class HeaderPingHandler(
    private val cachedRows: Ref.ObjectRef<Any?>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val picker: ProxyPickerSheet,
    private val profile: Profile,
    private val groupNames: List<Any?>,
    private val binding: BottomSheetProxyGroupsBinding,
    private val refresh: ProxyPickerSheetRefreshRunnable
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        // The argument must be a PickerItem.Header; anything else throws ClassCastException.
        val header: PickerItem.Header = (p1 as PickerItem.Header)
        // The returned rows may hold entries from other groups, so they are narrowed to rows whose
        // groupIndex matches the header before the proxy names are taken.
        val rows = ProxyPickerSheet.rowsForCurrentGroup(
            cachedRows,
            cachedRowsGroupIndex,
            picker,
            profile,
            groupNames,
            header.groupIndex
        ) as Iterable<*>
        val names = rows
            .filter { (it as ProxyPickerRow).groupIndex == header.groupIndex }
            .map { (it as ProxyPickerRow).proxy.name }

        // A group with no matching rows starts no test and returns Unit silently.
        if (!names.isEmpty()) {
            picker.startPing(profile,
                binding,
                refresh,
                header.groupName,
                names,
                ""
            )
        }
        return Unit
    }
}
