/*
 * Runs a latency test against a chosen target: pingTargets picks a group and its proxy names from
 * the cached rows under the current query, sort and filter, and startPing begins the test with
 * that target. When there is nothing to test, a short toast is shown instead.
 */
package com.github.kr328.clash.design.adapter

import android.widget.Toast
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import kotlin.jvm.internal.Ref

internal class PingTargetHandler(
    private val picker: ProxyPickerSheet,
    private val refresh: ProxyPickerSheetRefreshRunnable,
    private val binding: BottomSheetProxyGroupsBinding,
    private val profile: Profile,
    private val groupNames: List<Any?>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val cachedRows: Ref.ObjectRef<Any?>,
    private val query: Ref.ObjectRef<Any?>,
    private val sort: Ref.ObjectRef<Any?>,
    private val filter: Ref.ObjectRef<Any?>
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val target: String = (p1 as String)
        // A null from pingTargets shows the toast, and run then yields null so the check below
        // skips startPing.
        val result = picker.pingTargets(profile,
            groupNames,
            cachedRows,
            query,
            sort,
            filter,
            cachedRowsGroupIndex
        ) ?: run {
            Toast.makeText(binding.root.context, R.string.latency_target_nothing_to_test, Toast.LENGTH_SHORT)
                .show()
            null
        }
        if (result != null) {
            // first fills the group name slot of startPing and second the proxy name list.
            picker.startPing(profile,
                binding,
                refresh,
                result.first,
                result.second,
                target)
        }
        return Unit
    }
}
