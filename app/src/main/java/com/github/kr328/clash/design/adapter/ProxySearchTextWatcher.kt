/*
 * Debounces the sheet's search box. Each edit removes the render runnable still pending from the
 * last edit and posts a new ProxyPickerSheetRenderRunnable 200 ms later, so only a pause in typing
 * causes a render. The new text goes to the runnable with the shared query holder; it isn't
 * written to query here.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile

import kotlin.jvm.internal.Ref

internal class ProxySearchTextWatcher(
    private val sheet: BottomSheetProxyGroupsBinding,
    private val pendingSearch: Ref.ObjectRef<Any?>,
    private val query: Ref.ObjectRef<Any?>,
    private val outer: ProxyPickerSheet,
    private val profile: Profile,
    private val groupNames: List<String>,
    private val dropdown: Ref.BooleanRef,
    private val nodeAdapter: ProxyNodeAdapter,
    private val sort: Ref.ObjectRef<Any?>,
    private val filter: Ref.ObjectRef<Any?>,
    private val context: Context,
    private val selectedScrolledGroupIndex: Ref.ObjectRef<Any?>,
    private val tv: Boolean,
    private val cachedRows: Ref.ObjectRef<Any?>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val expandedGroups: Set<String>,
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        val value = s?.toString() ?: ""
        // The clear button shows only while there is text.
        sheet.proxySheetSearchClear.visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
        // pendingSearch also reaches the dismiss listener, which gets the same holder.
        pendingSearch.element?.let { sheet.proxySheetSearch.removeCallbacks(it as Runnable) }
        val runnable = ProxyPickerSheetRenderRunnable(query, value, outer, profile, groupNames, sheet, dropdown, nodeAdapter, sort, filter, context, selectedScrolledGroupIndex, tv, cachedRows, cachedRowsGroupIndex, expandedGroups)
        pendingSearch.element = runnable
        // Example: typing "abc" quickly posts three runnables; the first two are removed, and only
        // the last one renders, 200 ms after the final key.
        sheet.proxySheetSearch.postDelayed(runnable, 200)
    }

    /**
     * No-op: only the final text in afterTextChanged matters.
     */
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) = Unit

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) = Unit
}
