/*
 * Click handler for the ping action. It asks the picker for ping targets, using the profile, its
 * group names, the cached rows and their group index, and the current query, sort and filter. It
 * starts a ping only when targets are returned.
 */
package com.github.kr328.clash.design.adapter

import android.view.View

import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile

import kotlin.jvm.internal.Ref

/** Resolves the ping targets and, if there are any, starts pinging them. */
internal class ShowPingClickListener(
    private val picker: ProxyPickerSheet,
    private val refresh: ProxyPickerSheetRefreshRunnable,
    private val binding: BottomSheetProxyGroupsBinding,
    private val profile: Profile,
    private val groupNames: List<*>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val cachedRows: Ref.ObjectRef<*>,
    private val query: Ref.ObjectRef<*>,
    private val sort: Ref.ObjectRef<*>,
    private val filter: Ref.ObjectRef<*>,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val run =
            picker.pingTargets(profile,
                groupNames,
                cachedRows,
                query,
                sort,
                filter,
                cachedRowsGroupIndex,
            )
        // A null result means there is nothing to ping, so the click has no effect.
        if (run != null) {
            // The two parts of the returned pair are passed separately, followed by an empty
            // string as the last argument.
            picker.startPing(profile,
                binding,
                refresh,
                run.first,
                run.second,
                "",
            )
        }
    }
}
