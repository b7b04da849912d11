/*
 * Dismiss listener that clears the adapter's refresher and delay-patcher hooks and cancels the
 * refresher and any queued search runnable, so neither runs after the sheet has closed.
 */
package com.github.kr328.clash.design.adapter

import android.content.DialogInterface

import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding

import kotlin.jvm.internal.Ref

/** Tears down the sheet's transient UI when it closes. */
internal class SheetDismissListener(
    private val picker: ProxyPickerSheet,
    private val binding: BottomSheetProxyGroupsBinding,
    private val refresher: ProxyPickerSheetRefreshRunnable,
    private val pendingSearch: Ref.ObjectRef<Any?>,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        with(picker.adapter) {
            sheetDetailsRefresher = null
            sheetDelayPatcher = null
        }
        binding.root.removeCallbacks(refresher)
        (pendingSearch.element as Runnable?)?.let {
            binding.proxySheetSearch.removeCallbacks(it)
        }
        // With the reference cleared, a later dismissal finds no search runnable to cancel.
        pendingSearch.element = null
    }
}
