/*
 * Keeps a profile's proxy picker sheet up to date while its dialog is showing, re-posting itself
 * on the sheet's root view after every tick. While the picker's adapter reports this profile as
 * the one being pinged, it rebuilds the rows already shown with fresh delays and header ping
 * flags. On the first tick after pinging stops, it clears the row cache and does a full render.
 * The wasPinging holder carries the previous tick's state from one run to the next, and the other
 * Ref holders are shared with the render call.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import java.util.UUID
import kotlin.jvm.internal.Ref

class ProxyPickerSheetRefreshRunnable(
    private val dialog: AppCompatDialog,
    private val picker: ProxyPickerSheet,
    private val profile: Profile,
    private val groupNames: List<String>,
    private val nodeAdapter: ProxyNodeAdapter,
    private val wasPinging: Ref.BooleanRef,
    private val sheet: BottomSheetProxyGroupsBinding,
    private val context: Context,
    private val cachedRows: Ref.ObjectRef<Any?>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val dropdown: Ref.BooleanRef,
    private val query: Ref.ObjectRef<Any?>,
    private val sort: Ref.ObjectRef<Any?>,
    private val filter: Ref.ObjectRef<Any?>,
    private val selectedScrolledGroupIndex: Ref.ObjectRef<Any?>,
    private val tv: Boolean,
    private val expandedGroups: Set<String>
) : Runnable {
    override fun run() {
        // Returning here without re-posting ends the polling loop once the dialog is dismissed.
        if (!dialog.isShowing) return

        val pingingUuid = picker.adapter.pingingProfileUuid
        val isPingingThisProfile = pingingUuid == profile.uuid
        val profileAdapter = picker.adapter
        val savedIdx = profileAdapter.selectedGroupIndex[profile.uuid] ?: 0
        // A stale saved index is clamped: saved 5 with 3 groups gives 2, and with no groups the
        // range is 0..0.
        val initial = savedIdx.coerceIn(0, maxOf(groupNames.lastIndex, 0))

        if (isPingingThisProfile) {
            val rows = nodeAdapter.getCurrentList()
            // Only the delays and header ping flags change here, so row order and membership stay
            // as the adapter currently holds them.
            val freshRows = rows.map { item ->
                when (item) {
                    is PickerItem.Node -> PickerItem.Node(
                        item.row.copy(delayMs = profileAdapter.selection.resolveProxyDelay(profile.uuid, item.row.proxy))
                    )
                    is PickerItem.Header -> PickerItem.Header(
                        item.groupIndex, item.groupName, item.summary, item.count, item.expanded,
                        picker.isGroupPinging(profile, item.groupName)
                    )
                }
            }
            nodeAdapter.submitList(freshRows)
        } else if (wasPinging.element) {
            // The cached rows and their group index are reset just before the full render, which
            // runs only on the first tick after pinging stops.
            cachedRows.element = null
            cachedRowsGroupIndex.element = -1
            picker.render(profile, sheet, dropdown, groupNames, nodeAdapter, query,
                sort, filter, context, selectedScrolledGroupIndex, tv, cachedRows, cachedRowsGroupIndex, expandedGroups,
                initial
            )
        }
        // This lets the next tick see the change from pinging to idle.
        wasPinging.element = isPingingThisProfile
        picker.bindSubscriptionStatus(sheet, profile, context)
        picker.bindTestedAgo(sheet,profile, context)
        sheet.proxySheetPingProgress.visibility = if (isPingingThisProfile) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the row does not
        // shift while the progress indicator shows.
        sheet.proxySheetPingButton.visibility = if (isPingingThisProfile) View.INVISIBLE else View.VISIBLE
        // The sheet is polled every 260 ms while pinging and every 2500 ms otherwise.
        val delay = if (isPingingThisProfile) 260L else 2500L
        sheet.root.postDelayed(this, delay)
    }
}
